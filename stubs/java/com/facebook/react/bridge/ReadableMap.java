// Stand-in for the React Native engine: a map passed from JavaScript.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    ReadableType getType(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);
}
