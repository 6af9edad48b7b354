/*
 * Mutable description of an outgoing request that HttpUrlClient reads when sending: method, URL,
 * single-valued headers and multi-valued form parameters.
 */
package com.a.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpRequest {
    private String method, url;
    /**
     * Adding a header name that is already present replaces its earlier value.
     */
    private Map<String, String> headers = new HashMap<>();
    private Map<String, List<String>> params = new HashMap<>();


    /**
     * Returns a live view of the map, so headers added later show up in it.
     */
    public Set<Map.Entry<String, String>> getHeaders() {
        return headers.entrySet();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The list is stored as given. An empty list makes toFormBytes skip the name, and a second
     * call with the same name replaces the first list.
     */
    public void addParams(String name, List<String> value) {
        params.put(name, value);
    }

    public Set<Map.Entry<String, List<String>>> getParams() {
        return params.entrySet();
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }
}
