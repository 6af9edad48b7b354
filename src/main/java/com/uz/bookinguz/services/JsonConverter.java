package com.uz.bookinguz.services;

/**
 * Generic JSON converter contract; fromJson needs the target Class because generic types are
 * erased at runtime.
 */
public interface JsonConverter {

    public <T> String toJson(T result);

    public <T> T fromJson(String result, Class<T> returnClass);
}
