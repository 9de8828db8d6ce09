// Stand-in for Crashlytics (a crash-report service that is not served here): each log line goes to
// android.util.Log at its priority and tag, as Crashlytics also does on a device.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(int priority, String tag, String msg) {
        // Unlike Crashlytics, the line is only written to the log and is not kept for a crash
        // report.
        Log.println(priority, tag, msg);
    }
}
