/*
 * Splash screen that starts logging, shows a start image and, after three seconds, opens
 * SinaOnlineBundleActivity with the "rec" module URI. It then finishes itself, so Back doesn't
 * return to the splash.
 */
package com.sina.sinaonline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.sina.logtool.SRLog;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any React screen exists, so Crashlytics is started before JavaScript logs
        // anything.
        SRLog.init(this.getApplicationContext(), Log.VERBOSE);

        ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.start_img);
        setContentView(img);

        // The Handler is created on the main thread, so the runnable runs there 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(MainActivity.this, SinaOnlineBundleActivity.class);
                intent.putExtra(SinaOnlineBundleActivity.INTENT_KEY_MODULE_NAME, "rn://app.vendor.example/api/moduleSearch.d.html?app=rec");
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
            }
        }, 3000);
    }
}
