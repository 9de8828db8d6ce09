// Stand-in for React Native's MapBuilder.
package com.facebook.react.common;

import java.util.HashMap;

public class MapBuilder {
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }
}
