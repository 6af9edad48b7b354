/*
 * Declares a string store that saves values by key, in either plain or encrypted form.
 */
package com.a.api;

public interface KeyValueStore {

    void putEncrypted(String key, String value);

    void put(String key, String value);

}
