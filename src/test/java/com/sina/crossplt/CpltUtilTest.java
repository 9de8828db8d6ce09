/*
 * Robolectric tests of CpltUtil, the static SDK bridge. Each test opens a bundle page through
 * Pages so SDK setup has run, then reads the SDK variables back with the /var/get call. They cover
 * the variables setup writes, a repeated setup merging its JSON, the three invoke forms, the
 * isSetup guard, event-listener order, and the connectivity and proxy receivers updating those
 * variables.
 */
package com.sina.crossplt;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.sina.sinaonline.Pages;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CpltUtilTest {
    @Rule
    public Pages pages = new Pages();

    /**
     * Reads all SDK variables as one JSON object, passing an empty argument string.
     */
    private static JSONObject vars() throws Exception {
        return new JSONObject(CpltUtil.invoke("/var/get", ""));
    }

    @Test
    public void setupSendsTheAppsJsonWithDeviceDetailsNetworkAndProxyThenForwardsLaterJson() throws Exception {
        // A page is opened first so setup has run before the variables are read.
        pages.open("rec");
        JSONObject vars = vars();
        assertEquals("aphone", vars.getString("plt"));
        assertEquals("https://app.vendor.example/api/online0311.d.html", vars.getString("reacturl"));
        assertEquals("0.0.1", vars.getString("reactver"));
        assertEquals(Build.MODEL, vars.getString("model"));
        assertEquals("com.sina.sinaonline", vars.getString("appid"));
        assertEquals("android", vars.getString("os"));
        // Only the shape of rp is checked: digits, x, digits, e.g. 480x800.
        assertTrue(vars.getString("rp").matches("\\d+x\\d+"));
        // These values depend on the device, so only their presence is checked.
        for (String key : Arrays.asList("mac", "manufacturer", "brand", "product", "appver", "useragent", "osversion",
                "carrier", "network", "proxy")) {
            assertTrue(key, vars.has(key));
        }

        // A second setup with partial JSON changes only the keys it names: reactver becomes 0.0.2
        // while plt keeps its earlier value.
        CpltUtil.SetupSDK(RuntimeEnvironment.getApplication(), "{\"reactver\":\"0.0.2\"}");
        assertEquals("0.0.2", vars().getString("reactver"));
        assertEquals("aphone", vars().getString("plt"));
    }

    @Test
    public void invokeAnswersTextOnListenersOnTheMainThreadAndWithStreams() throws Exception {
        pages.open("rec");
        // An unknown path returns the empty string at once.
        assertEquals("", CpltUtil.invoke("/no/such", "{}"));

        final List<String> replies = new ArrayList<>();
        ICpltListener listener = new ICpltListener() {
            public int OnResponse(int code, String jsonData) {
                // Records the code, whether the reply ran on the main looper, and the text.
                replies.add(code + (Looper.myLooper() == Looper.getMainLooper() ? " main " : " other ") + jsonData);
                return 0;
            }
        };
        final boolean[] offMain = {true};
        // From a worker thread, invoke with a listener returns false, and the final reply list
        // shows that call is never answered.
        Thread worker = new Thread(() -> offMain[0] = CpltUtil.invoke("/var/get", "", listener));
        worker.start();
        worker.join();
        assertFalse(offMain[0]);
        // From the test thread, which is the main looper here, the call is accepted and its 404
        // reply comes later on the main looper.
        assertTrue(CpltUtil.invoke("/no/such", "", listener));
        // Idles the main looper until a reply arrives or 5 s pass, so a missing reply fails the
        // assert below instead of hanging the test.
        for (long end = System.currentTimeMillis() + 5000; replies.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("404 main "), replies);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stream form: the input bytes are passed in, and the reply text is both returned and
        // written to out as UTF-8.
        String text = CpltUtil.invoke("/var/get", "", new ByteArrayInputStream(new byte[] {1, 2}), out);
        assertEquals(text, out.toString("UTF-8"));
        assertEquals(vars().toString(), new JSONObject(text).toString());

        // Clears the private setup flag to check that every entry point refuses work before setup;
        // finally restores it so later tests see a set-up SDK.
        ReflectionHelpers.setStaticField(CpltUtil.class, "isSetup", false);
        try {
            assertEquals("", CpltUtil.invoke("/var/get", ""));
            assertFalse(CpltUtil.invoke("/var/get", "", listener));
            assertFalse(CpltUtil.addEventListener("e", null));
            assertFalse(CpltUtil.removeEventListener("e", null));
        } finally {
            ReflectionHelpers.setStaticField(CpltUtil.class, "isSetup", true);
        }
    }

    @Test
    public void eventsReachEachRegistrationInOrder() {
        pages.open("rec");
        final List<String> calls = new ArrayList<>();
        ICpltEventListener a = (name, args) -> calls.add("a " + name + " " + args);
        ICpltEventListener b = (name, args) -> calls.add("b " + name + " " + args);
        // Registrations aren't deduplicated: a is added twice, so one event reaches a, b, a in
        // registration order.
        assertTrue(CpltUtil.addEventListener("ev", a));
        assertTrue(CpltUtil.addEventListener("ev", b));
        assertTrue(CpltUtil.addEventListener("ev", a));
        CpltUtil.OnEvent("ev", "1");
        // Removes one registration of a, the first one, since the next event reaches b and then a.
        assertTrue(CpltUtil.removeEventListener("ev", a));
        CpltUtil.OnEvent("ev", "2");
        // An event name with no registrations is ignored.
        CpltUtil.OnEvent("other", "3");
        assertEquals(Arrays.asList("a ev 1", "b ev 1", "a ev 1", "b ev 2", "a ev 2"), calls);
        // Removing from an unknown name still returns true; the final removal of a, with nothing
        // left registered, returns false.
        assertTrue(CpltUtil.removeEventListener("none", a));
        assertTrue(CpltUtil.removeEventListener("ev", b));
        assertTrue(CpltUtil.removeEventListener("ev", a));
        assertFalse(CpltUtil.removeEventListener("ev", a));

        // Only checks that installing the crash handler doesn't throw.
        CpltUtil.InstallCrashHandler(RuntimeEnvironment.getApplication());
    }

    @Test
    public void connectivityAndProxyBroadcastsUpdateTheSdk() throws Exception {
        pages.open("rec");
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Fakes a connected wifi network, broadcasts the change, and idles the looper so the
        // receiver runs before the read.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wifi", vars().getString("network"));

        // No active network must map to none.
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("none", vars().getString("network"));

        // The proxy comes from JVM properties; finally clears them so other tests see no proxy.
        System.setProperty("http.proxyHost", "proxy.test");
        System.setProperty("http.proxyPort", "3128");
        try {
            context.sendBroadcast(new Intent(android.net.Proxy.PROXY_CHANGE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("proxy.test:3128", vars().getString("proxy"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
