// Stand-in for React Native's ReactRootView. No JS runs: attached to a window, the view logs the
// component that it would run, with the launch options that it holds at that moment.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mLaunchOptions;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle launchOptions) {
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mLaunchOptions = launchOptions;
        // React Native creates the context in the background, but here it is built at once on the
        // calling thread.
        reactInstanceManager.createReactContext();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mJSModuleName != null) {
            Log.i(ReactInstanceManager.TAG, "Running \"" + mJSModuleName + "\" from " + mReactInstanceManager.getJSSource()
                    + " with " + mLaunchOptions);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mJSModuleName != null) {
            Log.i(ReactInstanceManager.TAG, "Stopped \"" + mJSModuleName + "\"");
        }
    }
}
