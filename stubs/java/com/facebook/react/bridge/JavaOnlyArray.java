// Stand-in for the React Native engine: an array of JavaScript values kept in Java.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
