/*
 * Converts objects to and from JSON with Gson. Each call builds a fresh Gson with HTML escaping
 * disabled, so characters such as <, > and & are written literally.
 */
package com.uz.bookinguz.Implementations;

import com.google.gson.GsonBuilder;
import com.uz.bookinguz.services.JsonConverter;

public class JsonSerializer implements JsonConverter {

    public JsonSerializer() {

    }

    @Override
    public <T> T fromJson(String json, Class<T> classOfT) {
        synchronized (this) {
            return new GsonBuilder().disableHtmlEscaping().create().fromJson(json, classOfT);
        }
    }

    @Override
    public <T> String toJson(T item) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(item);
    }
}
