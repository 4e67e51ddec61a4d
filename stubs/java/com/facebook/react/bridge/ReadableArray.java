// Stand-in for the React Native engine: an array passed from JavaScript.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);
}
