/*
 * Robolectric tests of the message center between JS and pages. JS events are sent through the
 * SRJsEventEmitterManager that a page's or a pooled React instance made, and then the main looper
 * is idled so the center's work runs. They check navigation intents, in-place replace, close and
 * pop, app events reaching one page by moduleID or every page on an empty target, the exported
 * constants, and the router's answers.
 */
package com.zalberio.lib;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.PlainReadableMap;
import com.sina.sinaonline.Pages;
import com.sina.sinaonline.SinaOnlineBundleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.sina.sinaonline.Pages.RN;
import static com.sina.sinaonline.Pages.lastLog;
import static com.sina.sinaonline.Pages.logs;
import static com.sina.sinaonline.Pages.module;
import static com.sina.sinaonline.Pages.moduleID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SRMsgCenterTest {
    @Rule
    public Pages pages = new Pages();

    /**
     * The navi event body: target module, its path and the navi type.
     */
    private static PlainReadableMap navi(String app, int naviType) {
        PlainReadableMap body = new PlainReadableMap();
        body.put("moduleName", RN + app);
        body.put("modulePath", "path/" + app);
        body.put("naviType", naviType);
        return body;
    }

    /**
     * Idling after sending is needed because the effects of the event show up only once the main
     * looper runs; without it the asserts would run first.
     */
    private static void fromJs(Object via, String eventName, String target, PlainReadableMap body) {
        module(via, SRJsEventEmitterManager.class).sendJsEventToApp(eventName, target, body);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jsNaviOpensNewPageOfSameClassForEveryTypeButReplace() {
        SinaOnlineBundleActivity page = pages.open("rec");
        // Types 1, 3, 0 and the unlisted 7 all start a new page carrying module, path, sender id
        // and type; only 2, replace, is left out here.
        for (int naviType : new int[] {1, 3, 0, 7}) {
            fromJs(page, "srjseventnavi", moduleID(page), navi("navi", naviType));
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(SinaOnlineBundleActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(RN + "navi", next.getStringExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME));
            assertEquals("path/navi", next.getStringExtra(SRModuleViewActivity.INTENT_KEY_MODULE_PATH));
            assertEquals(moduleID(page), next.getStringExtra(SRModuleViewActivity.INTENT_KEY_FROM_MODULE_ID));
            assertEquals(naviType, next.getIntExtra(SRModuleViewActivity.INTENT_KEY_FROM_NAVITYPE, -1));
        }
        // A target id that matches no page starts nothing.
        fromJs(page, SRMsgCenter.kSRJsEventNavi, "unknown", navi("navi", 1));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void replaceRunsEachNewModuleOnItsOwnBundleInTheSamePageKeepingItsOrigin() {
        // The origin id set here must survive every replace.
        Intent intent = Pages.intent("rec").putExtra(SRModuleViewActivity.INTENT_KEY_FROM_MODULE_ID, "origin1");
        SinaOnlineBundleActivity page = pages.open(SinaOnlineBundleActivity.class, intent).get();

        // Each replace, including back to rec and to navi again, returns the old instance to the
        // tail of its bundle's pool, runs the new module on its own bundle under a new moduleID,
        // and keeps fromModuleID.
        for (String app : Arrays.asList("navi", "rec", "navi")) {
            String oldID = moduleID(page);
            Object oldCache = ReflectionHelpers.getField(page, "_RNCache");
            String oldBundle = ReflectionHelpers.getField(page, "_RNCache_Key");
            fromJs(page, SRMsgCenter.kSRJsEventNavi, oldID, navi(app, 2));
            List<?> oldPool = SRModuleViewActivity.sFreeMapReactCache.get(oldBundle);
            assertSame(oldCache, oldPool.get(oldPool.size() - 1));
            String running = lastLog("ReactNative", "Running \"" + RN + app + "\"");
            assertTrue(running, running.startsWith("Running \"" + RN + app + "\" from assets://" + app + ".bundle"));
            assertTrue(running, running.contains("moduleID=" + moduleID(page)) && running.contains("fromModuleID=origin1"));

            ShadowLog.clear();
            // The old id no longer receives notifications, since nothing is logged to JS.
            SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", oldID, "to the old module");
            assertTrue(logs("ReactNativeJS").isEmpty());
        }
    }

    @Test
    public void closeAndPopFinishThePageWhichStopsReceivingEventsOnceDestroyed() {
        SinaOnlineBundleActivity live = pages.open("rec");
        // close and pop act alike: the targeted page finishes while the sender stays open.
        for (String event : Arrays.asList(SRMsgCenter.kSRJsEventClose, "srjseventpop")) {
            ActivityController<SinaOnlineBundleActivity> closed = pages.open(SinaOnlineBundleActivity.class, Pages.intent("navi"));
            fromJs(live, event, moduleID(closed.get()), new PlainReadableMap());
            assertTrue(closed.get().isFinishing());
            assertFalse(live.isFinishing());
            closed.pause().stop().destroy();

            ShadowLog.clear();
            // With the closed page destroyed, an empty-target notification reaches only rec.
            SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", "", "all");
            assertEquals(Collections.singletonList("assets://rec.bundle RCTNativeAppEventEmitter.emit[SRAppEventTest, all]"),
                    logs("ReactNativeJS"));
            // An empty navi target makes the sender start exactly one page that carries the
            // sender's own id as origin.
            fromJs(live, SRMsgCenter.kSRJsEventNavi, "", navi("content", 1));
            Intent opened = shadowOf(live).getNextStartedActivity();
            assertEquals(moduleID(live), opened.getStringExtra(SRModuleViewActivity.INTENT_KEY_FROM_MODULE_ID));
            assertNull(shadowOf(live).getNextStartedActivity());
        }
    }

    @Test
    public void jsEventFromAPooledInstanceWithNoActivityStillReachesItsTarget() {
        SinaOnlineBundleActivity page = pages.open("rec");
        // The pooled entry at index 0 has a React instance but no page; module reads its manager
        // field just as it does for a page.
        Object pooled = SRModuleViewActivity.sFreeMapReactCache.get("assets://navi.bundle").get(0);
        fromJs(pooled, SRMsgCenter.kSRJsEventClose, moduleID(page), new PlainReadableMap());
        assertTrue(page.isFinishing());
    }

    @Test
    public void appEventsReachTheKeyedPageOrEveryPage() {
        SinaOnlineBundleActivity rec = pages.open("rec");
        SinaOnlineBundleActivity navi = pages.open(SinaOnlineBundleActivity.class, Pages.intent("navi")).get();
        ShadowLog.clear();

        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", moduleID(navi), "one");
        // An unknown id reaches nobody, so only navi's instance logs.
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", "unknown", "none");
        assertEquals(Collections.singletonList("assets://navi.bundle RCTNativeAppEventEmitter.emit[SRAppEventTest, one]"),
                logs("ReactNativeJS"));

        ShadowLog.clear();
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", "", "all");
        // An empty target reaches every live page: two lines, one per page.
        assertEquals(2, logs("ReactNativeJS").size());
        assertTrue(logs("ReactNativeJS").contains("assets://rec.bundle RCTNativeAppEventEmitter.emit[SRAppEventTest, all]"));

        ShadowLog.clear();
        // sendAppEventToJs emits only on the instance that owns the module.
        module(rec, SRJsEventEmitterManager.class).sendAppEventToJs("SRAppEventWebViewBundleLinkClick", "link");
        assertEquals(Collections.singletonList("assets://rec.bundle RCTNativeAppEventEmitter.emit[SRAppEventWebViewBundleLinkClick, link]"),
                logs("ReactNativeJS"));
    }

    @Test
    public void constantsExportEventNamesAndNaviTypes() {
        Map<String, Object> constants = new SRJsEventEmitterManager(null).getConstants();
        for (String name : Arrays.asList("SRJsEventTest", "SRJsEventNavi", "SRAppEventTest", "SRJsEventClose", "SRJsEventPop",
                "SRAppEventWebViewBundleLinkClick")) {
            assertEquals(name, constants.get(name));
        }
        assertEquals(0, constants.get("SRJsEventNaviType_None"));
        assertEquals(1, constants.get("SRJsEventNaviType_Default"));
        assertEquals(2, constants.get("SRJsEventNaviType_Replace"));
        assertEquals(3, constants.get("SRJsEventNaviType_Modal"));
        // Six event names plus four navi types make up the ten constants.
        assertEquals(10, constants.size());
    }

    @Test
    public void routerAsWritten() {
        SRRouter router = SRRouter.getInstance();
        assertTrue(router == SRRouter.getInstance());
        // The router returns the module name as both the source name and the url, ignoring the
        // path; the default webview source points at a localhost url, and processUseBundleForURi
        // answers false for an rn uri.
        SRSource source = router.sourceFromURi(new SRURI(RN + "rec", "ignored"));
        assertEquals(RN + "rec", source.mName);
        assertEquals(RN + "rec", source.mUrl);
        assertEquals("http://localhost:8081/reactview/content.bundle", SRRouter.defaultWebviewBundle().mUrl);
        assertFalse(router.processUseBundleForURi(RN + "rec"));
    }
}
