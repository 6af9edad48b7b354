/*
 * Takes the url and postFields of a payment form JSON model and exposes them as title and values.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.PaymentFormJsonModel;

import java.io.Serializable;
import java.util.Map;

public class RouteMap
        implements Serializable {

    private String title;
    private Map<String, String> values;

    public static RouteMap fromJson(PaymentFormJsonModel source) {
        RouteMap result = new RouteMap();
        result.title = source.url;
        // The map is kept by reference, so changes to the JSON model's map show here.
        result.values = source.postFields;
        return result;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
