/*
 * Declares a parser that turns a JSON string into an instance of the requested class.
 */
package com.a.api;

public interface JsonParser {

    <T> T parse(String json, Class<T> type);

}
