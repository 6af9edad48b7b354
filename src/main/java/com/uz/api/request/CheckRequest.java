/*
 * Describes a request to the path masterpass/check/. Its only parameter is the client id, and its
 * headers are the cookie, Accept and Content-Type values taken from the inherited getters. Each
 * getter builds a new HashMap, so a null value is sent as a null entry rather than dropped.
 */
package com.uz.api.request;

import java.util.HashMap;
import java.util.Map;

public class CheckRequest extends BaseRequest {
    String path = "masterpass/check/";

    public CheckRequest(String clientId) {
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
