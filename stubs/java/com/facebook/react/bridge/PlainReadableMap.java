// Stand-in: the one plain ReadableMap, for the arguments that JS would pass.
package com.facebook.react.bridge;

import java.util.HashMap;

public class PlainReadableMap extends HashMap<String, Object> implements ReadableMap {
    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }
}
