// Stand-in for the React Native engine: a map native code fills to pass to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putArray(String key, WritableArray value);
}
