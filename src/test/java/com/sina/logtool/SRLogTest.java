/*
 * Robolectric tests of SRLog, the JS-facing log module, with every message checked through
 * ShadowLog as a priority number and text. They cover level filtering on the module a page's React
 * instance made, the exported level constants, init taking effect once per process and raising low
 * levels, and bad arguments throwing only in a debuggable app.
 */
package com.sina.logtool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.sina.sinaonline.Pages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class SRLogTest {
    @Rule
    public Pages pages = new Pages();

    /**
     * Each entry as "priority msg", e.g. "5 kept" for a WARN line.
     */
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    /** Starts SRLog anew, as a new process would, with the app debuggable or not. */
    private static void initAnew(boolean debuggable, int logLevel) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getApplicationInfo();
        // Sets or clears FLAG_DEBUGGABLE on the application info before init runs.
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        // Resets the private once-only flag so init runs again, as in a fresh process.
        ReflectionHelpers.setStaticField(SRLog.class, "mIsInited", false);
        SRLog.init(context, logLevel);
    }

    @Test
    public void jsLogCallsOnThePageModuleReachCrashlyticsAtOrAboveTheLevel() throws Exception {
        SRLog log = Pages.module(pages.open("rec"), SRLog.class);
        // At VERBOSE all six levels pass; their Log priorities run from 2 to 7.
        log.setLogLevel(Log.VERBOSE);
        log.v("JS", "v");
        log.d("JS", "d");
        log.i("JS", "i");
        log.w("JS", "w");
        log.e("JS", "e");
        log.a("JS", "a");
        assertEquals(Arrays.asList("2 v", "3 d", "4 i", "5 w", "6 e", "7 a"), logged("JS"));

        ShadowLog.clear();
        // At INFO (4), DEBUG (3) is dropped and WARN (5) is kept.
        log.setLogLevel(Log.INFO);
        log.d("JS", "dropped");
        log.w("JS", "kept");
        assertEquals(Arrays.asList("5 kept"), logged("JS"));

        Map<String, Object> constants = log.getConstants();
        // Exactly the six level names, each mapped to its Log constant.
        assertEquals(6, constants.size());
        assertEquals(Log.VERBOSE, constants.get("VERBOSE"));
        assertEquals(Log.DEBUG, constants.get("DEBUG"));
        assertEquals(Log.INFO, constants.get("INFO"));
        assertEquals(Log.WARN, constants.get("WARN"));
        assertEquals(Log.ERROR, constants.get("ERROR"));
        assertEquals(Log.ASSERT, constants.get("ASSERT"));
    }

    @Test
    public void initTakesEffectOncePerProcessAndRaisesLowLevelsToVerbose() throws Exception {
        // Init with level 0, then with ERROR. The second init is ignored and 0 was raised to
        // VERBOSE, so a v call still logs while level 1 is dropped without throwing, as the app
        // isn't debuggable.
        initAnew(false, 0);
        SRLog.init(RuntimeEnvironment.getApplication(), Log.ERROR);
        // A null context is enough for direct calls.
        SRLog log = new SRLog(null);
        log.log(1, "JS", "below verbose");
        log.v("JS", "v");
        assertEquals(Arrays.asList("2 v"), logged("JS"));
    }

    @Test
    public void badArgumentsThrowWhenDebuggableElseBecomeEmpty() throws Exception {
        initAnew(true, Log.VERBOSE);
        final SRLog log = new SRLog(null);
        // In a debuggable app, a level below 2, a null tag and a null msg each throw with its own
        // message.
        assertEquals("level 不能小于2", assertThrows(Exception.class, () -> log.log(1, "t", "m")).getMessage());
        assertEquals("tag 不能为空", assertThrows(Exception.class, () -> log.i(null, "m")).getMessage());
        assertEquals("msg 不能为空", assertThrows(Exception.class, () -> log.i("t", null)).getMessage());

        initAnew(false, Log.VERBOSE);
        // When not debuggable, a null tag logs under "" and a null msg logs as "", both at INFO.
        log.i(null, "no tag");
        log.i("JS", null);
        assertEquals(Arrays.asList("4 no tag"), logged(""));
        assertEquals(Arrays.asList("4 "), logged("JS"));
    }
}
