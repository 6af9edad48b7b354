/*
 * Implements JsonParser with Gson in lenient mode, building a new Gson on every call so no
 * instance is shared.
 */
package com.a.http;

import com.a.api.JsonParser;
import com.google.gson.GsonBuilder;

public class GsonJsonParser implements JsonParser {

    @Override
    public <T> T parse(String json, Class<T> type) {
        return new GsonBuilder()
                .setLenient()
                .create()
                .fromJson(json, type);
    }
}
