/*
 * Describes a request to masterpass/resend/ that sends a client id and a token. The headers are
 * the cookie, Accept and Content-Type values from the inherited getters.
 */
package com.uz.api.request;

import java.util.HashMap;
import java.util.Map;

public final class ResendRequest extends BaseRequest {
    String path = "masterpass/resend/";
    private String token;

    public ResendRequest(String clientId, String token) {
        this.clientId = clientId;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return path;
    }

    public String getToken() {
        return token;
    }

    /**
     * Unlike ListCardRequest, the token is always put, even when null or empty.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", getClientId());
        params.put("token", getToken());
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
