/*
 * Holds the inputs for creating a payment session: a post URL, a map of string data, a finish host
 * string and an optional list kept as options.
 */
package com.a.model;

import java.util.List;
import java.util.Map;

public class PaymentParams {

    private final String postUrl;
    private final String finishHost;
    private Map<String, String> data;
    private List<String> options;

    /**
     * postUrl, data and finishHost are required; a null one raises IllegalArgumentException with
     * that argument's name as the message. permittedCards may be null and is kept as options.
     */
    public PaymentParams(String postUrl, Map<String, String> data, String finishHost, List<String> permittedCards) {
        if (postUrl == null) throw new IllegalArgumentException("postUrl");
        if (data == null) throw new IllegalArgumentException("data");
        if (finishHost == null) throw new IllegalArgumentException("finishHost");
        this.postUrl = postUrl;
        this.data = data;
        this.finishHost = finishHost;
        this.options = permittedCards;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getFinishHost() {
        return finishHost;
    }

    /**
     * Returns the map passed to the constructor, not a copy, so changes made by either holder are
     * visible to both.
     */
    public Map<String, String> getData() {
        return data;
    }

    public List<String> getOptions() {
        return options;
    }


}
