/*
 * Robolectric tests of the bundle page. They read React log lines to see which component, source
 * and launch options each page ran with, inspect the static pool of prebuilt React instances, and
 * drive menu, back and lifecycle calls. With Pages, they expect the app to register the navi, rec,
 * content and ProgressIndicator bundles.
 */
package com.sina.sinaonline;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.sina.crossplt.CpltReactApp;
import com.sina.crossplt.ICpltListener;
import com.zalberio.lib.SRModuleViewActivity;
import com.zalberio.lib.SRMsgCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sina.sinaonline.Pages.RN;
import static com.sina.sinaonline.Pages.lastLog;
import static com.sina.sinaonline.Pages.logs;
import static com.sina.sinaonline.Pages.moduleID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SinaOnlineBundleActivityTest {
    @Rule
    public Pages pages = new Pages();

    /** A page as a developer runs it: from the JS main module, nothing pooled. */
    public static class DebugPage extends SinaOnlineBundleActivity {
        @Override
        protected boolean getDebugMode() {
            return true;
        }
    }

    @Test
    public void recPageRunsItsComponentWithLaunchOptionsThenPrerollsEachBundle() {
        SinaOnlineBundleActivity page = pages.open("rec");

        // Launch options appear inside the logged Bundle[...], so each one is checked by
        // substring.
        String running = lastLog("ReactNative", "Running \"" + RN + "rec\" from assets://rec.bundle with Bundle[");
        assertNotNull(logs("ReactNative").toString(), running);
        for (String option : Arrays.asList("moduleName=" + RN + "rec,", "modulePath=null", "moduleID=" + moduleID(page),
                "sourceUrl=" + RN + "rec,", "fromModuleID=null", "fromNaviType=-1")) {
            assertTrue(running, running.contains(option));
        }
        // The moduleID is the page's rn uri with digits appended, e.g. ending app=rec17.
        assertTrue(moduleID(page).matches("rn://.*\\?app=rec\\d+"));
        for (String app : Arrays.asList("navi", "rec", "content", "ProgressIndicator")) {
            assertEquals(1, SRModuleViewActivity.sFreeMapReactCache.get("assets://" + app + ".bundle").size());
        }
    }

    @Test
    public void mainComponentNames() {
        SinaOnlineBundleActivity page = new SinaOnlineBundleActivity();
        // An http(s) uri maps to the content component, an rn uri with app= maps to
        // reactview/<app>, and an rn uri without it is returned unchanged.
        assertEquals("reactview/content", page.getMainComponentName("https://example.com/a?app=rec"));
        assertEquals("reactview/rec", page.getMainComponentName(RN + "rec"));
        assertEquals("rn://plain", page.getMainComponentName("rn://plain"));
    }

    @Test
    public void pageTakesOldestPooledInstanceAndGivesItBackPausedWhenDestroyed() {
        pages.open("rec");
        pages.open("rec");
        // Two opens leave two navi instances pooled; index 0 is the oldest.
        List<?> naviPool = SRModuleViewActivity.sFreeMapReactCache.get("assets://navi.bundle");
        Object oldest = naviPool.get(0);

        ActivityController<SinaOnlineBundleActivity> navi = pages.open(SinaOnlineBundleActivity.class, Pages.intent("navi"));
        // A navi page takes that oldest instance; on destroy it goes back to the tail of the pool.
        assertSame(oldest, ReflectionHelpers.getField(navi.get(), "_RNCache"));
        String running = lastLog("ReactNative", "Running \"" + RN + "navi\" from assets://navi.bundle");
        assertTrue(running, running.contains("moduleID=" + moduleID(navi.get())));

        navi.pause().stop();
        ShadowLog.clear();
        navi.destroy();
        assertSame(oldest, naviPool.get(naviPool.size() - 1));
        // Giving the instance back logs BEFORE_RESUME for its bundle, so it is returned paused.
        assertTrue(logs("ReactNative").contains("assets://navi.bundle BEFORE_RESUME"));
    }

    @Test
    public void debugPageLoadsFromJsMainModuleAndPoolsNothing() {
        ActivityController<DebugPage> debug = pages.open(DebugPage.class,
                Pages.intent("rec").setClass(RuntimeEnvironment.getApplication(), DebugPage.class));
        assertNotNull(lastLog("ReactNative", "Running \"" + RN + "rec\" from reactview/rec with"));

        // In debug mode the menu key shows a dialog naming the JS main module.
        debug.get().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("JS main module: reactview/rec", shadowOf(dialog).getMessage().toString());

        debug.pause().stop().destroy();
        // A debug page takes nothing from the pool and gives nothing back, so the pool stays
        // empty.
        assertTrue(SRModuleViewActivity.sFreeMapReactCache.isEmpty());
    }

    @Test
    public void backFinishesAndUnregistersMenuShowsNothingAndLifecycleReachesReact() {
        ActivityController<SinaOnlineBundleActivity> controller = pages.open(SinaOnlineBundleActivity.class, Pages.intent("rec"));
        SinaOnlineBundleActivity page = controller.get();

        // Outside debug mode the menu key is consumed, yet no dialog appears.
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Pause and resume each reach the React instance, as its logged lifecycle state shows.
        controller.pause();
        assertEquals("assets://rec.bundle BEFORE_RESUME", lastLog("ReactNative", "assets://rec.bundle"));
        controller.resume();
        assertEquals("assets://rec.bundle RESUMED in SinaOnlineBundleActivity", lastLog("ReactNative", "assets://rec.bundle"));

        page.onBackPressed();
        assertTrue(page.isFinishing());
        // After back, a notification aimed at the page's id reaches no JS, so back also
        // unregisters the page.
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", moduleID(page), "after back");
        assertTrue(logs("ReactNativeJS").isEmpty());
    }

    @Test
    public void bundlesResolveByRnThenByPatternAndPriority() {
        CpltReactApp app = pages.open("rec").getCpltReactApp();
        // An exact rn match gives rec's file, name and rn.
        assertEquals("assets://rec.bundle", app.getJSBundleFile(RN + "rec"));
        assertEquals("rec", app.getJSBundleName(RN + "rec"));
        assertEquals(RN + "rec", app.getJSBundleRN(RN + "rec"));
        // Other uris fall to patterns: an https uri resolves to content, an unregistered rn uri to
        // ProgressIndicator, and ftp to no bundle.
        assertEquals("assets://content.bundle", app.getJSBundleFile("https://example.com/page"));
        assertEquals("ProgressIndicator", app.getJSBundleName("rn://example/unregistered"));
        assertNull(app.getJSBundleFile("ftp://example"));

        final List<String> replies = new ArrayList<>();
        ICpltListener listener = new ICpltListener() {
            public int OnResponse(int code, String jsonData) {
                replies.add(code + " " + jsonData);
                return 0;
            }
        };
        app.installJSBundleFile(RN + "navi", listener);
        app.installJSBundleFile("ftp://example", listener);
        // org.json escapes '/' as '\/', hence the replace; the unresolved uri yields 404 with
        // empty text.
        assertEquals(Arrays.asList("0 {\"rn\":\"" + RN.replace("/", "\\/") + "navi\",\"name\":\"navi\",\"file\":\"assets:\\/\\/navi.bundle\"}",
                "404 "), replies);
    }
}
