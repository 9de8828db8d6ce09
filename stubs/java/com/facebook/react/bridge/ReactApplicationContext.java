// Stand-in for React Native's ReactApplicationContext, the context of one instance.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context, String jsSource) {
        super(context.getApplicationContext(), jsSource);
    }
}
