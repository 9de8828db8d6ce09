/*
 * Holds the app's table of built-in bundles and answers uri lookups from it. Each getter and
 * installJSBundleFile run the same findBundle scan, so all four agree on which bundle serves a
 * uri. The constructor sets up the SDK before any bundle can be registered. As a React package it
 * adds nothing to an instance.
 */
package com.sina.crossplt;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The app's registry of React bundles, set up with the SDK. A uri is served by the bundle whose rn
 * equals it, else by the highest-priority bundle whose pattern matches it (the first registered on
 * a tie). Also the React package that every instance loads; it gives no modules.
 */
public class CpltReactApp implements ReactPackage {
    /**
     * One registered bundle: rn is the exact uri it answers, and pattern is the regular expression
     * tried when no rn equals the uri.
     */
    private static class JSBundle {
        String rn;
        String name;
        String file;
        Pattern pattern;
        int priority;
    }

    /**
     * Kept in registration order, which findBundle relies on to break priority ties.
     */
    private final List<JSBundle> bundles = new ArrayList<JSBundle>();

    public CpltReactApp(Context context, String create_json_str) {
        // Hands the app's setup JSON to the SDK before any registration or lookup can happen on
        // this object.
        CpltUtil.SetupSDK(context, create_json_str);
    }

    public void registerBuildinBundle(String rn, String name, String file, String pattern, int priority) {
        JSBundle bundle = new JSBundle();
        bundle.rn = rn;
        bundle.name = name;
        bundle.file = file;
        // Compiled once here so lookups never recompile; a malformed pattern throws
        // PatternSyntaxException from this call, and then the bundle is not added.
        bundle.pattern = Pattern.compile(pattern);
        bundle.priority = priority;
        bundles.add(bundle);
    }

    /**
     * One pass over the list. An exact rn match returns at once, even if an earlier pattern bundle
     * had higher priority. Patterns use find, so an unanchored pattern can match anywhere in the
     * uri. The strict > keeps the first of equal priorities: priorities 1 then 1 keep the first,
     * and 1 then 2 take the second. A null uri fails rn.equals and then throws from matcher.
     */
    private JSBundle findBundle(String uri) {
        JSBundle found = null;
        for (JSBundle bundle : bundles) {
            if (bundle.rn.equals(uri)) {
                return bundle;
            }
            if (bundle.pattern.matcher(uri).find() && (found == null || bundle.priority > found.priority)) {
                found = bundle;
            }
        }
        return found;
    }

    public String getJSBundleFile(String uri) {
        JSBundle bundle = findBundle(uri);
        // Null when no bundle serves the uri, so callers must check before using the file.
        return bundle == null ? null : bundle.file;
    }

    public String getJSBundleName(String uri) {
        JSBundle bundle = findBundle(uri);
        return bundle == null ? null : bundle.name;
    }

    public String getJSBundleRN(String uri) {
        JSBundle bundle = findBundle(uri);
        return bundle == null ? null : bundle.rn;
    }

    /**
     * A built-in bundle has nothing to fetch: the listener hears 0 with the bundle's rn, name and
     * file as JSON, or 404 and "" when no bundle serves the uri.
     */
    public void installJSBundleFile(String uri, ICpltListener listener) {
        JSBundle bundle = findBundle(uri);
        if (bundle == null) {
            listener.OnResponse(404, "");
            return;
        }
        // Any exception here, including one thrown by the listener, is only printed; if it comes
        // before OnResponse, the listener is never called.
        try {
            JSONObject json = new JSONObject();
            json.put("rn", bundle.rn);
            json.put("name", bundle.name);
            json.put("file", bundle.file);
            listener.OnResponse(0, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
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
