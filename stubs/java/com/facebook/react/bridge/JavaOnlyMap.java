// Stand-in for the React Native engine: a map of JavaScript values kept in Java.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public ReadableType getType(String name) {
        // Only strings, numbers and arrays are typed here; React Native also reports Boolean and
        // Map, which no put method in this stub can store.
        Object value = values.get(name);
        if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        return ReadableType.Null;
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
