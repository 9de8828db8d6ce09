// Stand-in for React Native's ReadableMap: a map that JS passes to a module method.
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);

    int getInt(String name);
}
