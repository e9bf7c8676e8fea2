/*
 * Wraps a string-keyed map of parameter objects; putKeyValExceptNull skips null values, and copy
 * replaces this map's entries with another instance's.
 */
package com.jalriren.controls.constant;

import java.util.HashMap;

public class PairedParams {
    private HashMap<String, Object> params = new HashMap<>();

    public
    void putKeyValExceptNull(String key, Object val) {
        if (val != null) {
            params.put(key, val);
        }
    }

    public
    Object getParamByKey(String key) {
        return params.get(key);
    }

    public
    HashMap<String, Object> getParams() {
        return params;
    }

    public
    boolean isEmpty() {
        return (params == null || params.isEmpty());
    }

    public
    void copy(PairedParams another) {
        // A null or empty source clears this map; otherwise entries are copied by reference, so
        // both instances share the value objects.
        if (another == null || another.isEmpty()) {
            params.clear();
            return;
        }
        params.clear();

        for (String key : another.params.keySet()) {
            Object val = another.params.get(key);
            params.put(key, val);
        }
    }
}
