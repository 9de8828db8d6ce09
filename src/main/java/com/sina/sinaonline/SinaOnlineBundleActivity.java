package com.sina.sinaonline;

import android.os.Bundle;

import com.BV.LinearGradient.LinearGradientPackage;
import com.eguma.barcodescanner.BarcodeScanner;
import com.facebook.react.ReactPackage;
import com.remobile.toast.RCTToastPackage;
import com.sina.crossplt.CpltReactApp;
import com.sina.logtool.RCTLogToolPackage;
import com.zalberio.lib.SRModuleViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SinaOnlineBundleActivity extends SRModuleViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are the four URIs registered in getCpltReactApp; MainActivity opens the "rec" one.
        prerollReactBundle("rn://app.vendor.example/api/moduleSearch.d.html?app=navi");
        prerollReactBundle("rn://app.vendor.example/api/moduleSearch.d.html?app=rec");
        prerollReactBundle("rn://app.vendor.example/api/moduleSearch.d.html?app=content");
        prerollReactBundle("rn://app.vendor.example/api/moduleSearch.d.html?app=ProgressIndicator");
    }

    /**
     * Does nothing when there is no app or the URI resolves to no bundle file.
     */
    private void prerollReactBundle(String uri) {
        CpltReactApp cpltapp = this.getCpltReactApp();
        if (cpltapp != null) {
            String jsBundleFileName = cpltapp.getJSBundleFile(uri);

            if (jsBundleFileName != null) {
                this.prerollReact(jsBundleFileName);
            }
        }
    }

    @Override
    protected boolean getDebugMode() {
        return false;
    }

    @Override
    protected List<ReactPackage> getReactPackage() {
        List<ReactPackage> list = new ArrayList<>();
        list.add(new RCTToastPackage());
        list.add(new BarcodeScanner());
        list.add(new LinearGradientPackage());
        list.add(new RCTLogToolPackage());
        return  list;
    }

    /**
     * Built once and kept in the inherited cpltReactApp field, so later calls, including each
     * preroll, reuse the same instance and its registrations.
     */
    @Override
    protected CpltReactApp getCpltReactApp() {
        if (cpltReactApp != null) {
            return cpltReactApp;
        }

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("plt", "aphone");
            jsonObj.put("reacturl", "https://app.vendor.example/api/online0311.d.html");
            jsonObj.put("reactver", "0.0.1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        cpltReactApp = new CpltReactApp(this, jsonObj.toString());
        cpltReactApp.registerBuildinBundle("rn://app.vendor.example/api/moduleSearch.d.html?app=navi", "navi", "assets://navi.bundle", "^rn://", 999);
        cpltReactApp.registerBuildinBundle("rn://app.vendor.example/api/moduleSearch.d.html?app=rec", "rec", "assets://rec.bundle", "^rn://", 999);
        cpltReactApp.registerBuildinBundle("rn://app.vendor.example/api/moduleSearch.d.html?app=content", "content", "assets://content.bundle", "^http", 1000);
        cpltReactApp.registerBuildinBundle("rn://app.vendor.example/api/moduleSearch.d.html?app=ProgressIndicator", "ProgressIndicator", "assets://ProgressIndicator.bundle", "^rn://", 1000);
        return cpltReactApp;
    }

    /**
     * Names starting with "http" all map to "reactview/content". Otherwise the text after the last
     * '=' is used, so "...moduleSearch.d.html?app=rec" gives "reactview/rec". A name with no '='
     * is returned unchanged.
     */
    @Override
    protected String getMainComponentName(String module_name) {
        String retModuleName = module_name;
        if(module_name.startsWith("http")) {
            retModuleName = "reactview/content";
        } else {
            int nLastIndex = module_name.lastIndexOf('=');
            if(nLastIndex > -1) {
                String sName = module_name.substring(nLastIndex+1);
                retModuleName = "reactview/" + sName;
            }

         }

        return retModuleName;
    }
}
