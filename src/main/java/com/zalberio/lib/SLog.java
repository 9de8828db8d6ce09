/*
 * Static error-log helper that always writes under the fixed tag.
 */
package com.zalberio.lib;

import android.util.Log;

/**
 * The library's own log, written to android.util.Log under one tag.
 */
public class SLog {
    private static final String TAG = "SLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
