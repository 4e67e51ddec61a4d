// Stand-in for the React Native engine: a module on the JavaScript side that native code calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
