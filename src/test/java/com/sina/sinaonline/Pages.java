/*
 * JUnit rule that the test classes share to open bundle pages. Before each test it nulls the
 * static SRModuleViewActivity pool so pages build fresh instances. Every page opened through open
 * is tracked, and after the test each one still alive is paused, stopped and destroyed. Static
 * helpers read private fields by reflection and filter Robolectric's captured logs.
 */
package com.sina.sinaonline;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.zalberio.lib.SRModuleViewActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens bundle pages as the app does, with an empty pool, and destroys them after each test.
 */
public class Pages extends ExternalResource {
    /**
     * Prefix of every page's module name; the app name is appended, e.g. RN + "rec".
     */
    public static final String RN = "rn://app.vendor.example/api/moduleSearch.d.html?app=";

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Override
    protected void before() {
        // Nulling the static pool means instances pooled in one test never carry over to the next.
        SRModuleViewActivity.sFreeMapReactCache = null;
    }

    @Override
    protected void after() {
        for (ActivityController<? extends Activity> controller : opened) {
            // Pages the test already destroyed are skipped, so a test may destroy a page itself.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    public static Intent intent(String app) {
        return new Intent(RuntimeEnvironment.getApplication(), SinaOnlineBundleActivity.class)
                .putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME, RN + app);
    }

    public <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so the page is live
        // on return.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller;
    }

    public SinaOnlineBundleActivity open(String app) {
        return open(SinaOnlineBundleActivity.class, intent(app)).get();
    }

    public static String moduleID(SRModuleViewActivity page) {
        // The private id that events and notifications target.
        return ReflectionHelpers.getField(page, "moduleID");
    }

    /**
     * The module instance that the React instance of a page, or of a pooled cache entry, made: the
     * one its JS would call.
     */
    public static <T extends NativeModule> T module(Object owner, Class<T> cls) {
        // Works on a page or a pooled entry because both hold a field of this name; the React
        // context must already exist.
        ReactInstanceManager manager = ReflectionHelpers.getField(owner, "mReactInstanceManager");
        return manager.getCurrentReactContext().getNativeModule(cls);
    }

    /** The messages logged under a tag, such as "ReactNative" or "ReactNativeJS". */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The last message logged under the tag that starts with prefix, or null. */
    public static String lastLog(String tag, String prefix) {
        String last = null;
        for (String msg : logs(tag)) {
            // Later matches replace earlier ones, so the last one wins.
            last = msg.startsWith(prefix) ? msg : last;
        }
        return last;
    }
}
