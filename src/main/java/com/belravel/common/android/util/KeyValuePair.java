/*
 * Holds one string key and its string value, both fixed at construction, in a Serializable form.
 */
package com.belravel.common.android.util;

import java.io.Serializable;

public class KeyValuePair implements Serializable {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
