// Stand-in for the React Native engine: the type of a value in a map or array passed from JavaScript.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Number, String, Array
}
