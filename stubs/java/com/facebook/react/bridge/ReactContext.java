// Stand-in for React Native's ReactContext. No JS runs: a JS module logs each call made on it, with
// the JS source of the instance.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, NativeModule> mNativeModules = new HashMap<>();
    private final String mJSSource;
    private Activity mCurrentActivity;

    public ReactContext(Context base, String jsSource) {
        super(base);
        mJSSource = jsSource;
    }

    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Log.i("ReactNativeJS", mJSSource + " " + jsInterface.getSimpleName() + "." + method.getName() + Arrays.toString(args));
                        return null;
                    }
                }));
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return nativeModuleInterface.cast(mNativeModules.get(nativeModuleInterface));
    }

    /** Called by the instance manager once per module that its packages create. */
    public void registerNativeModule(NativeModule module) {
        mNativeModules.put(module.getClass(), module);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** Called by the instance manager when an activity resumes it. */
    public void onHostResume(Activity activity) {
        // React Native also notifies the context's lifecycle listeners here, but this only stores
        // the activity.
        mCurrentActivity = activity;
    }
}
