/*
 * React package that every page instance loads so JS can reach SRJsEventEmitterManager.
 * createNativeModules makes a new manager bound to the given context on each call, so each
 * instance, pooled or shown, has its own module. It adds no JS modules or view managers.
 */
package com.zalberio.lib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Gives every React instance the SRJsEventEmitterManager module.
 */
public class ZalbeRioPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new SRJsEventEmitterManager(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
