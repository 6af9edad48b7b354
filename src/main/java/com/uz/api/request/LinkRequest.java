/*
 * Describes a request to masterpass/link/ that sends only the client id as a parameter. The
 * cookie, Accept and Content-Type headers come from the inherited getters, and each call returns a
 * newly built map that callers may change freely.
 */
package com.uz.api.request;

import java.util.HashMap;
import java.util.Map;

public class LinkRequest extends BaseRequest {
    String path = "masterpass/link/";

    public LinkRequest(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String getUrl() {
        return path;
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", getClientId());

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
