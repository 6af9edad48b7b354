/*
 * Builds the parameters and headers for the masterpass/delete/ path, naming a card by its account
 * alias. getParams returns clientId and accountAliasName. getHeaders returns the cookie, Accept
 * and Content-Type values from the inherited getters. Both build a new HashMap on each call, so a
 * null alias becomes a null map value instead of being left out.
 */
package com.uz.api.request;

import java.util.HashMap;
import java.util.Map;

public final class DeleteCardRequest extends BaseRequest {
    String path = "masterpass/delete/";
    private String accountAliasName;

    public DeleteCardRequest(String clientId, String accountAliasName) {
        this.clientId = clientId;
        this.accountAliasName = accountAliasName;
    }

    @Override
    public String getUrl() {
        return path;
    }

    public String getAccountAliasName() {
        return accountAliasName;
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", getClientId());
        params.put("accountAliasName", getAccountAliasName());
        return params;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", getCookie());
        headers.put("Accept", getAccept());
        headers.put("Content-Type", getContentType());

        return headers;
    }
}
