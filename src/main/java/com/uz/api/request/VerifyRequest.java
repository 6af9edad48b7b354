/*
 * Describes a request to masterpass/verify/ that pairs a code with a token for a client. Both
 * values are fixed at construction. The headers are the cookie, Accept and Content-Type values
 * from the inherited getters.
 */
package com.uz.api.request;

import java.util.HashMap;
import java.util.Map;

public final class VerifyRequest extends BaseRequest {
    String path = "masterpass/verify/";
    private String code;
    private String token;

    public VerifyRequest(String clientId, String code, String token) {
        this.clientId = clientId;
        this.code = code;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return path;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    /**
     * The constructor takes code before token, but the map gets token first. HashMap does not keep
     * insertion order anyway, so any ordering of the encoded parameters comes from elsewhere.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", getClientId());
        params.put("token", getToken());
        params.put("code", getCode());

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
