/*
 * Thrown by HttpClient on a 301 or 302; it holds the Location URL and a header map that, after a
 * POST, may carry the Set-Cookie value.
 */
package com.uz.api.exception;

import java.util.Map;

public class WebViewRequiredException extends Exception {

    private Map<String, String> headers;
    private String redirectUrl;

    public WebViewRequiredException(String statusLine, Map<String, String> headers, String redirectUrl) {
        super(statusLine);
        this.headers = headers;
        this.redirectUrl = redirectUrl;
    }

}
