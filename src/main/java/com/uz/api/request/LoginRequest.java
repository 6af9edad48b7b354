/*
 * Describes a request to masterpass/login/ that carries a client id, msisdn and mpin, all fixed at
 * construction. getParams puts all three under those key names, and getHeaders adds the cookie,
 * Accept and Content-Type values from the inherited getters.
 */
package com.uz.api.request;

import java.util.HashMap;
import java.util.Map;

public final class LoginRequest extends BaseRequest {
    String path = "masterpass/login/";
    private String msisdn;
    private String mpin;

    public LoginRequest(String clientId, String msisdn, String mpin) {
        this.clientId = clientId;
        this.msisdn = msisdn;
        this.mpin = mpin;
    }

    @Override
    public String getUrl() {
        return path;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getMpin() {
        return mpin;
    }

    /**
     * All three values are put even when null or empty, because HashMap accepts null values.
     * Unlike ListCardRequest, nothing is filtered here.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", getClientId());
        params.put("msisdn", getMsisdn());
        params.put("mpin", getMpin());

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
