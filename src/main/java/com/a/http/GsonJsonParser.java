package com.a.http;

import com.a.api.JsonParser;
import com.google.gson.f;

public class GsonJsonParser implements JsonParser {

    @Override
    public <T> T parse(String json, Class<T> type) {
        // A fresh instance is built on every call, so nothing is kept between parses.
        return new f()
                .a()
                .b()
                .a(json, type);
    }
}
