// Stand-in for the React Native engine: an array native code fills to pass to JavaScript.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);
}
