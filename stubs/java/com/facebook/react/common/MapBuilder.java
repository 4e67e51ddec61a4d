// Stand-in for the React Native engine: makes the maps modules return.
package com.facebook.react.common;

import java.util.HashMap;

public class MapBuilder {
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }
}
