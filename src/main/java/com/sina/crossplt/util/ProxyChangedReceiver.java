/*
 * Reads the JVM's http proxy properties and writes the result to the SDK's proxy variable through
 * /var/set. The receiver and the setup path share setProxyState.
 */
package com.sina.crossplt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.crossplt.CpltUtil;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Tells the SDK the system's http proxy ("host:port", or "" for none) at setup and on each proxy
 * change.
 */
public class ProxyChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        setProxyState();
    }

    public static void setProxyState() {
        String host = System.getProperty("http.proxyHost");
        // A missing or empty host means no proxy. Otherwise host and port are joined with a colon:
        // proxy.test and 3128 give proxy.test:3128.
        String proxy = host == null || host.isEmpty() ? "" : host + ":" + System.getProperty("http.proxyPort");
        CpltUtil.invoke("/var/set", new JSONObject(Collections.singletonMap("proxy", proxy)).toString());
    }
}
