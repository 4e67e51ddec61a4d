// Stand-in for the React Native engine: a native module offered to JavaScript under its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();
}
