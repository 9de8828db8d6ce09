/*
 * Turns the active network into one word and writes it to the SDK's variables through the /var/set
 * call. The broadcast path and the static setup path share setNetworkState, so both write the same
 * network key.
 */
package com.sina.crossplt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.crossplt.CpltUtil;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Tells the SDK the network type ("wifi", "mobile" or "none") at setup and on each connectivity
 * change.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        setNetworkState(context);
    }

    public static void setNetworkState(Context context) {
        String network = "none";
        // No active network, or one not yet connected, leaves "none"; any connected type other
        // than wifi counts as "mobile".
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            network = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        CpltUtil.invoke("/var/set", new JSONObject(Collections.singletonMap("network", network)).toString());
    }
}
