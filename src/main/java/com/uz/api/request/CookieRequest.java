/*
 * Carries a full URL and a cookie given at construction. It overrides the inherited URL and cookie
 * getters, so the headers use the cookie passed in. Accept is fixed to application/json, and no
 * Content-Type header is set.
 */
package com.uz.api.request;

import java.util.HashMap;
import java.util.Map;

public final class CookieRequest extends BaseRequest {
    private String cookie;

    public CookieRequest(String url, String cookie) {
        this.url = url;
        this.cookie = cookie;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getCookie() {
        return cookie;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", getCookie());
        headers.put("Accept", "application/json");
        return headers;
    }
}
