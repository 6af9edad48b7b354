package com.uz.api.request;

/**
 * Shared part of the masterpass requests: the relative url, the client id and the headers.
 * The session token (the cookie saved by PaymentApi.initSession) is sent as the Cookie header.
 */
public abstract class BaseRequest {
    protected String url;
    protected String clientId;
    private String sessionToken;

    public abstract String getUrl();

    public String getClientId() {
        return clientId;
    }

    public String getCookie() {
        return sessionToken;
    }

    public String getAccept() {
        return "application/json";
    }

    /**
     * The body is sent as k=v&k=v by HttpClient.post.
     */
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
