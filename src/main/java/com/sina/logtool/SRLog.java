/*
 * Exposes log calls to React Native JavaScript as the module "SRLog" and forwards them to
 * Crashlytics. The minimum level, the debuggable flag and the init state are static, so every
 * module instance and the app's own init call share them. log calls init itself, so the first log
 * starts Fabric if the host app hasn't. Each level method goes through log, which checks the
 * arguments and drops messages below the current minimum level.
 */
package com.sina.logtool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class SRLog  extends ReactContextBaseJavaModule {
    private final static String DEBUG_LEVEL_VERBOSE = "VERBOSE";
    private final static String DEBUG_LEVEL_DEBUG = "DEBUG";
    private final static String DEBUG_LEVEL_INFO = "INFO";
    private final static String DEBUG_LEVEL_WARN = "WARN";
    private final static String DEBUG_LEVEL_ERROR = "ERROR";
    private final static String DEBUG_LEVEL_ASSERT = "ASSERT";
    /**
     * Minimum level that log forwards; it starts at VERBOSE, so nothing is dropped until init or
     * setLogLevel raises it.
     */
    private static int mDebugLevel = Log.VERBOSE;
    private static boolean mIsDebuggable = false;
    private static boolean mIsInited = false;

    public SRLog(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Only the first call has any effect; later calls, including the one at the start of every
     * log, change nothing. A level below VERBOSE is raised to VERBOSE, so 0 becomes Log.VERBOSE
     * (2).
     */
    public static void init(Context context, int logLevel) {
        if (!mIsInited) {
            mIsInited = true;
            Fabric.with(context, new Crashlytics());

            if (logLevel >= Log.VERBOSE) {
                mDebugLevel = logLevel;
            } else {
                mDebugLevel = Log.VERBOSE;
            }

            mIsDebuggable = SRLog.isApkDebugable(context);
        }
    }

    /**
     * Any exception while reading the application info counts as not debuggable.
     */
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info= context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    public void log(int level, String tag, String msg) throws Exception {
        SRLog.init(this.getReactApplicationContext(), mDebugLevel);

        // In a debuggable build, bad arguments throw so the caller sees the mistake. In other
        // builds a null tag or msg becomes "", and a level below VERBOSE is not rejected here.
        if (level < Log.VERBOSE && mIsDebuggable) {
            throw new Exception("level 不能小于" + Log.VERBOSE);
        }

        if (tag == null) {
            if (mIsDebuggable) {
                throw new Exception("tag 不能为空");
            } else {
                tag = "";
            }
        }

        if (msg == null) {
            if (mIsDebuggable) {
                throw new Exception("msg 不能为空");
            } else {
                msg = "";
            }
        }

        // With the minimum at Log.INFO (4), d passes Log.DEBUG (3) and is dropped, while w passes
        // Log.WARN (5) and is sent.
        if (level >= mDebugLevel) {
            Crashlytics.log(level, tag, msg);
        }
    }

    @Override
    public String getName() {
        return "SRLog";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Gives JavaScript the level names mapped to the Android Log values, so it can pass the
        // same numbers to setLogLevel.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DEBUG_LEVEL_VERBOSE, Log.VERBOSE);
        constants.put(DEBUG_LEVEL_DEBUG, Log.DEBUG);
        constants.put(DEBUG_LEVEL_INFO, Log.INFO);
        constants.put(DEBUG_LEVEL_WARN, Log.WARN);
        constants.put(DEBUG_LEVEL_ERROR, Log.ERROR);
        constants.put(DEBUG_LEVEL_ASSERT, Log.ASSERT);
        return constants;
    }

    @ReactMethod
    public void setLogLevel(int logLevel) {
        // Unlike init, this applies no lower bound: any int becomes the new minimum.
        mDebugLevel = logLevel;
    }

    @ReactMethod
    public void v(String tag, String msg) throws Exception {
        log(Log.VERBOSE, tag, msg);
    }

    @ReactMethod
    public void d(String tag, String msg) throws Exception {
        log(Log.DEBUG, tag, msg);
    }

    @ReactMethod
    public void i(String tag, String msg) throws Exception {
        log(Log.INFO, tag, msg);
    }

    @ReactMethod
    public void w(String tag, String msg) throws Exception {
        log(Log.WARN, tag, msg);
    }

    @ReactMethod
    public void e(String tag, String msg) throws Exception {
        log(Log.ERROR, tag, msg);
    }

    @ReactMethod
    public void a(String tag, String msg) throws Exception {
        log(Log.ASSERT, tag, msg);
    }
}
