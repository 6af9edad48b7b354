/*
 * Builds the parameters for masterpass/list_card/ from a client id plus an optional token and
 * msisdn. The headers are the usual cookie, Accept and Content-Type taken from the inherited
 * getters.
 */
package com.uz.api.request;

import java.util.HashMap;
import java.util.Map;

public final class ListCardRequest extends BaseRequest {
    String path = "masterpass/list_card/";
    private String token;
    private String msisdn;

    public ListCardRequest(String clientId, String token, String msisdn) {
        this.clientId = clientId;
        this.token = token;
        this.msisdn = msisdn;
    }

    @Override
    public String getUrl() {
        return path;
    }

    public String getToken() {
        return token;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", getClientId());
        // Unlike clientId, token and msisdn are each added only when non-null and non-empty. For
        // example, a null token and an msisdn of "" leave a map holding clientId alone.
        if (getToken() != null && !getToken().equals("")) {
            params.put("token", getToken());
        }

        if (getMsisdn() != null && !getMsisdn().equals("")) {
            params.put("msisdn", getMsisdn());
        }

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
