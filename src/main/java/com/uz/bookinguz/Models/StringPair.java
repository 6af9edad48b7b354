/*
 * A serializable key and value pair of strings, both null until set.
 */
package com.uz.bookinguz.Models;

import java.io.Serializable;

public class StringPair
        implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
