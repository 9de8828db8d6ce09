// Stand-in for React Native's ReactInstanceManager. React Native is an engine whose JS runs only on
// its Android-native bridge and JS engine, which cannot load on the JVM: this manager builds the
// instance's context and the native modules of its packages and follows the lifecycle, but runs no JS.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    static final String TAG = "ReactNative";

    private final Application mApplication;
    private final String mJSMainModuleName;
    private final String mJSBundleFile;
    private final List<ReactPackage> mPackages;
    private final boolean mUseDeveloperSupport;
    private LifecycleState mLifecycleState;
    private ReactApplicationContext mCurrentReactContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    private ReactInstanceManager(Builder builder) {
        mApplication = builder.mApplication;
        mJSMainModuleName = builder.mJSMainModuleName;
        mJSBundleFile = builder.mJSBundleFile;
        mPackages = builder.mPackages;
        mUseDeveloperSupport = builder.mUseDeveloperSupport;
        mLifecycleState = builder.mInitialLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Where the JS would come from: the bundle file, or the JS main module in developer mode. */
    String getJSSource() {
        return mJSBundleFile != null ? mJSBundleFile : mJSMainModuleName;
    }

    /** Builds the context and the native modules of every package, once, as the first app start does. */
    void createReactContext() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication, getJSSource());
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.registerNativeModule(module);
            }
        }
        if (mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
        Log.i(TAG, "Loaded " + getJSSource());
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mLifecycleState = LifecycleState.RESUMED;
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
        Log.i(TAG, getJSSource() + " " + mLifecycleState + " in " + activity.getClass().getSimpleName());
    }

    /**
     * Unlike React Native, the context is not told of the pause, so it still returns the last
     * resumed activity.
     */
    public void onPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        mDefaultBackButtonImpl = null;
        Log.i(TAG, getJSSource() + " " + mLifecycleState);
    }

    /** Ends the instance: its context and activity are dropped. */
    public void onDestroy() {
        // React Native also destroys the context and its modules at this point, while here the
        // references are only dropped.
        mCurrentReactContext = null;
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
        Log.i(TAG, getJSSource() + " destroyed");
    }

    /** No JS runs to take Back, so the default action is taken at once. */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * React Native shows its developer menu here, but this shows only a plain dialog naming the
     * main module.
     */
    public void showDevOptionsDialog() {
        if (mUseDeveloperSupport && mCurrentActivity != null) {
            new AlertDialog.Builder(mCurrentActivity)
                    .setTitle("React Native")
                    .setMessage("JS main module: " + mJSMainModuleName)
                    .show();
        }
    }

    public static class Builder {
        private Application mApplication;
        private String mJSMainModuleName;
        private String mJSBundleFile;
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private boolean mUseDeveloperSupport;
        private LifecycleState mInitialLifecycleState;

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            mJSMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder setJSBundleFile(String jsBundleFile) {
            mJSBundleFile = jsBundleFile;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            mInitialLifecycleState = initialLifecycleState;
            return this;
        }

        /**
         * Unlike React Native, which asserts that an application and a bundle file or main module
         * name are set, nothing is checked.
         */
        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
