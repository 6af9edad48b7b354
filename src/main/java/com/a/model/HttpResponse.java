/*
 * Mutable holder for a received reply: its URL, status code, body text and headers, where one
 * header name can hold several values.
 */
package com.a.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpResponse {
    /**
     * Keys are matched exactly, so lookups are case-sensitive, and each key maps to values in the
     * order they were added.
     */
    private Map<String, List<String>> headers = new HashMap<>();
    private String url, body;
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setBody(String data) {
        this.body = data;
    }

    /**
     * Appends to the existing list for the key, or starts a new one-element list on first use.
     */
    public void addHeader(String key, String value) {
        List<String> header = headers.get(key);
        if (header != null) {
            header.add(value);
        } else {
            List<String> values = new ArrayList<>();
            values.add(value);
            headers.put(key, values);
        }
    }

    public String getBody() {
        return body;
    }

    /**
     * Joins all values with "; ", so ["a=1","b=2"] gives "a=1; b=2", and returns null for an
     * unknown key. A separator is added only once the text is non-empty, so ["", "x"] gives "x".
     */
    public String getHeader(String key) {
        List<String> values = headers.get(key);
        if (values != null) {
            StringBuilder sb = new StringBuilder();
            for (String value : values) {
                if (!sb.toString().equals("")) sb.append("; ");
                sb.append(value);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the stored list itself, not a copy, or null when the name is absent.
     */
    public List<String> getHeaderValues(String name) {
        return headers.get(name);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
