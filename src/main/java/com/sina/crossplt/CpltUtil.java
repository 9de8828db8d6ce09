/*
 * Routes Java calls to the native crossplt library through one native entry point, native_call,
 * which takes an address string and a data string and returns a response string, raw bytes and a
 * code. The static block loads the library and sets soLoaded. SetupSDK then sets up the native
 * side once and sets isSetup, and each invoke and listener method returns an empty or false result
 * until that flag is set. The three invoke forms wrap native_call: one runs synchronously, one
 * runs on a thread pool and posts the result back to the main thread, and one carries binary data
 * through streams. Events go the other way: OnEvent passes a named event to the listeners
 * registered under that name.
 */
package com.sina.crossplt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.sina.crossplt.util.NetworkChangedReceiver;
import com.sina.crossplt.util.ProxyChangedReceiver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Static bridge to the native "crossplt" library. Every public call returns an empty or false
 * result until SetupSDK has set up the native side once, with the library loaded.
 */
public class CpltUtil {
    
    /**
     * Holder for one native_call result, built and returned by native_call: the response text, an
     * optional binary payload and a numeric code. The invoke methods read its fields directly.
     */
    private class CCpltResult {
        private String _response_string;
        private byte[] _response_data;
        private int _response_code;

        public CCpltResult(String response_string, byte[] response_data, int response_code) {
            _response_string = response_string;
            _response_data = response_data;
            _response_code = response_code;
        }
    }

    /**
     * Set by SetupSDK and never cleared here; every invoke form and both listener methods check it
     * before doing anything.
     */
    private static boolean isSetup = false;
    /**
     * Stays false when loading fails, and then SetupSDK returns at once, so isSetup also stays
     * false.
     */
    private static boolean soLoaded = false;
    
    /**
     * Maps an event name to its listeners in the order they were added; adding the same listener
     * twice under one name stores it, and calls it, twice.
     */
    private static Map<String, List<ICpltEventListener>> eventListenerMap =
            new HashMap<String, List<ICpltEventListener>>();
    /**
     * Runs the asynchronous invoke; a cached pool creates threads as needed and reuses idle ones.
     */
    private static ExecutorService _es = Executors.newCachedThreadPool();

    /**
     * Returns false before setup. Otherwise it creates the list for a new name on first use and
     * returns the result of ArrayList.add, which is true.
     */
    public static boolean addEventListener(String EventName, ICpltEventListener cpltEventListener) {
        boolean ret = false;
        if(!isSetup) {
            return ret;
        }
        
        List<ICpltEventListener> eventListenerList = eventListenerMap.get(EventName);
        if(eventListenerList == null) {
            eventListenerList = new ArrayList<ICpltEventListener>();
            eventListenerMap.put(EventName, eventListenerList);
        }

        ret = eventListenerList.add(cpltEventListener);
        return ret;
    }

    public static boolean removeEventListener(String EventName, ICpltEventListener cpltEventListener) {
        boolean ret = false;
        if(!isSetup) {
            return ret;
        }
        
        List<ICpltEventListener> eventListenerList = eventListenerMap.get(EventName);
        // A name with no list counts as already removed, so this returns true. For an existing
        // list, remove drops only the first matching entry and returns false if there was none.
        if(eventListenerList == null) {
            ret = true;
        } else {
            ret = eventListenerList.remove(cpltEventListener);
        }

        return ret;
    }

    /**
     * Doesn't check isSetup; a name with no list does nothing. Listeners run on the calling
     * thread, in the order they were added.
     */
    public static void OnEvent(String EventName, String EventArgs) {
        Log.d("CROSSPLT_LOG", "OnEvent EventName=" + EventName + ",EventArgs=" + EventArgs);
        List<ICpltEventListener> eventListenerList = eventListenerMap.get(EventName);
        if(eventListenerList != null) {
            for(int i = 0; i < eventListenerList.size(); i++) {
                ICpltEventListener eventListener = eventListenerList.get(i);
                eventListener.OnEvent(EventName, EventArgs);
            }
        }
    }

    /**
     * Synchronous form on the caller's thread: it passes no binary data and returns only the
     * response string, dropping the code.
     */
    public static String invoke(final String func_addr, final String func_data) {
        if(!isSetup) {
            return "";
        }
        return native_call(0, func_addr, func_data, null)._response_string;
    }

    /**
     * Must be called on the main thread, or it returns false without queuing anything. True means
     * the work was queued, not that the call succeeded; the listener gets the code and string
     * later.
     */
    public static Boolean invoke(final String func_addr, final String func_data, final ICpltListener listener) {
        if(!isSetup) {
            return false;
        }
        if(Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }

        _es.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so the native call doesn't block the main thread.
                CCpltResult cpltResult = native_call(0, func_addr, func_data, null);

                final String strResponseData = cpltResult._response_string;
                final int nResponseCode = cpltResult._response_code;

                // A Handler on the main looper delivers OnResponse on the main thread, the same
                // thread the caller used.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnResponse(nResponseCode, strResponseData);
                    }
                });
            }
        });

        return true;
    }

    /**
     * Reads in_stream to the end, passes its bytes to native_call, writes any returned bytes to
     * out_stream and returns the response string. An exception during the read, the call or the
     * write makes the result an empty string. Neither stream is closed here.
     */
    public static String invoke(final String func_addr, final String func_data, InputStream in_stream, OutputStream out_stream) {
        if(!isSetup) {
            return "";
        }
        
        String strResponseData = "";

        try {
            ByteArrayOutputStream br_out_stream = new ByteArrayOutputStream();
            // With a null in_stream the native side gets an empty array, not null.
            if(in_stream != null) {
                byte[] buff = new byte[8196];
                int len = 0;
                while((len=in_stream.read(buff))!=-1) {
                    br_out_stream.write(buff, 0, len);
                }
            }

            CCpltResult cpltResult = native_call(0, func_addr, func_data, br_out_stream.toByteArray());

            // Response bytes are written only when both the stream and the payload exist; either
            // way the string is returned.
            if(out_stream != null && cpltResult._response_data != null) {
                out_stream.write(cpltResult._response_data);
            }
            strResponseData = cpltResult._response_string;
        } catch(Exception e) {
        }

        return strResponseData;
    }
    
    /**
     * The first call initialises the native side, then merges device and app details into the
     * caller's JSON and sends it to "/var/set", with the proxy and network state. Later calls
     * forward create_json_str to "/var/set" unchanged.
     */
    public static void SetupSDK(Context ctx, String create_json_str) {
        // Without the loaded library nothing happens, and every other call keeps returning its
        // empty result.
        if(!soLoaded) {
            return;
        }
        
        if(!isSetup) {
            // isSetup is set before the device JSON, proxy and network state are sent, so those
            // calls reach "/var/set" instead of returning early.
            native_setupSDK(ctx.getAssets(), ctx.getCacheDir().getAbsolutePath(), ctx.getFilesDir().getAbsolutePath());
            isSetup = true;
            try {
                // If create_json_str isn't valid JSON this throws, and the catch below skips the
                // whole device JSON step. The proxy and network state are still set after it.
                JSONObject jsonObj = new JSONObject(create_json_str);
                String imei = "";
                String pn = "";
                String mac = "";
                String carrier = "";
                String appver = "";
                String appid = "";

                // Each of the next four lookups catches its own exceptions, such as a null manager
                // or a refused permission, so a failure leaves only that value empty and the other
                // lookups still run.
                try {
                    TelephonyManager mTelephonyMgr=(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    imei = mTelephonyMgr.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    TelephonyManager mTelephonyMgr=(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    pn = mTelephonyMgr.getLine1Number();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();
                    mac = info.getMacAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    TelephonyManager mTelephonyMgr=(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    String IMSI = mTelephonyMgr.getSubscriberId();
                    // Keeps the first five characters of the subscriber ID. A null or shorter ID
                    // throws, which is caught and leaves carrier empty.
                    carrier = IMSI.substring(0,5);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only NameNotFoundException is caught here; any other exception reaches the outer
                // catch, and the device JSON is not sent.
                try {
                    PackageManager packageManager = ctx.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
                    appver = packageInfo.versionName;
                    appid = packageInfo.packageName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                
                // For example, appid "com.example.app", appver "1.2", release "9", locale en_US,
                // maker "Maker", model "M1" and product "p1" give "com.example.app/1.2 (Android 9;
                // en_US; Maker M1/p1)".
                String useragent = appid + "/" + appver + " " +
                                    "(Android " + Build.VERSION.RELEASE + "; " +
                                    Locale.getDefault().toString() + "; " +
                                    Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.PRODUCT + ")";

                // A lookup that returned null instead of throwing leaves its variable null, and
                // put with a null value removes the key rather than writing an empty string.
                jsonObj.put("mac", mac);
                jsonObj.put("manufacturer", Build.MANUFACTURER);
                jsonObj.put("brand", Build.BRAND);
                jsonObj.put("model", Build.MODEL);
                jsonObj.put("product", Build.PRODUCT);
                jsonObj.put("appver", appver);
                jsonObj.put("appid", appid);
                jsonObj.put("useragent", useragent);
                jsonObj.put("osversion", Build.VERSION.RELEASE);
                jsonObj.put("imei", imei);
                jsonObj.put("pn", pn);
                jsonObj.put("os", "android");
                jsonObj.put("carrier", carrier);

                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                // Screen size as width by height in pixels: 1080 wide and 1920 high gives
                // "1080x1920".
                jsonObj.put("rp", String.format("%dx%d", dm.widthPixels, dm.heightPixels));
                
                invoke("/var/set", jsonObj.toString()); 
            } catch (Exception e) {
                    e.printStackTrace();
            }

            // Reached even when the JSON step failed, because that step's exceptions are caught
            // above.
            ProxyChangedReceiver.setProxyState();
	    NetworkChangedReceiver.setNetworkState(ctx);
        } else {
            // The ctx argument is not used on this path.
            invoke("/var/set", create_json_str);
        }
    }

    /**
     * Checks neither soLoaded nor isSetup, so it relies on the library having loaded; calling a
     * native method without it throws UnsatisfiedLinkError. It passes the cache directory path.
     */
    public static void InstallCrashHandler(Context ctx) {
        native_crash_handler_install(ctx.getCacheDir().getPath());
    }

    /**
     * Called only on SetupSDK's first run, with the asset manager, the cache directory path and
     * the files directory path, in that order.
     */
    private static native void native_setupSDK(AssetManager assetManager, String internalFilesDir, String externalFilesDir);
    private static native void native_crash_handler_install(String crashDumpPath);
    /**
     * Every call here passes 0 as key; data is null for the forms that send only strings.
     */
    private static native CCpltResult native_call(long key, String func_addr, String func_data, byte[] data);

    static {
        // Runs once when the class is initialised, so soLoaded is known before any method runs.
        // UnsatisfiedLinkError is an Error rather than an Exception, so it needs its own catch; on
        // failure class loading goes on with soLoaded false.
        try {        
	   System.loadLibrary("crossplt");
	   soLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
	   soLoaded = false;
        }
    }
}
