/*
 * Hosts one React Native page per activity and routes navigation between pages. onCreate reads the
 * module name, path and source page from the intent, registers the page with SRMsgCenter under a
 * generated module ID, and builds or reuses a React instance and root view. Outside debug mode,
 * instance-and-view pairs are pooled in the static sFreeMapReactCache keyed by bundle file:
 * prerollReact warms one ahead, initReactNative takes one out, and onDestroy and replacePage put
 * one back. JavaScript events reach processNotificationFromJs through SRMsgCenter and open another
 * page, replace this page's content, or finish the activity.
 */
package com.zalberio.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.shell.MainReactPackage;
import com.sina.crossplt.CpltReactApp;
import com.sina.crossplt.ICpltListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the debug flag and the CpltReactApp; as DefaultHardwareBackBtnHandler it gets
 * the back press once JavaScript declines to handle it.
 */
public abstract class SRModuleViewActivity extends Activity implements DefaultHardwareBackBtnHandler {

    //flag
    private boolean mDebugMode = false;

    //source
    public final static String INTENT_KEY_MODULE_NAME = "module_name";
    public final static String INTENT_KEY_MODULE_PATH = "module_path";
    /**
     * The two from keys carry the launching page's module ID and the navigation type it used; a
     * missing type reads as -1 in onCreate.
     */
    public final static String INTENT_KEY_FROM_MODULE_ID = "from_module_id";
    public final static String INTENT_KEY_FROM_NAVITYPE = "from_navitype";

    private SRSource source;
    private SRURI uri;
    /**
     * Module name followed by the shared counter value, e.g. a module named home set up as the
     * third page gives home3; it is this page's key in SRMsgCenter and is passed to JavaScript as
     * moduleID.
     */
    private String moduleID;
    private int naviType;

    /**
     * Counts pages set up in this process, each replacePage included, so two pages of the same
     * module get different module IDs.
     */
    private static int mInstanceCount;

    //react
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView reactRootView;
    private ViewGroup mRootView;

    //cache
    private ReactNativeCache _RNCache;
    /**
     * Pool key for _RNCache: the bundle file name in release mode, the main component name in
     * debug mode.
     */
    private String _RNCache_Key;
    /**
     * Idle instance-and-view pairs shared by all pages, listed per key; created on first use by
     * prerollReact or initReactNative.
     */
    public static Map<String, List<ReactNativeCache>> sFreeMapReactCache = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first because it decides the bundle source, the pool key and whether the instance
        // is pooled or destroyed at the end.
        mDebugMode = getDebugMode();

        String moduleName = getIntent().getStringExtra(INTENT_KEY_MODULE_NAME);
        String modulePath = getIntent().getStringExtra(INTENT_KEY_MODULE_PATH);
        String fromModuleID = getIntent().getStringExtra(INTENT_KEY_FROM_MODULE_ID);
        int fromNaviType = getIntent().getIntExtra(INTENT_KEY_FROM_NAVITYPE,-1);
        uri = new SRURI(moduleName, modulePath);
        uri.fromModuleID = fromModuleID;
        uri.fromNaviType = fromNaviType;

        SLog.e("------------moduleName = " + moduleName + " , modulePath = " + modulePath);
        SLog.e("------------" + uri.toString());

        // initWithURI must run before initReactNative, which reads the source and moduleID it
        // sets.
        initWithURI(uri);
        initReactNative(savedInstanceState);
    }

    //子类强制覆盖和返回
    abstract protected boolean getDebugMode();
    abstract protected CpltReactApp getCpltReactApp(); //子类获取 app 的 CpltReactApp 对象

    //非必选实现
    protected Map<String, String> getInitProps(Bundle savedInstanceState) {
        return null;
    }

    //非必选实现
    protected List<ReactPackage> getReactPackage() {
        return null;
    }
    /**
     * Used only in debug mode, where the result is both the JS main module name and the pool key;
     * the empty default leaves the key empty, so no pooled pair is taken.
     */
    protected String getMainComponentName(String pkg) {
        return "";
    }
    private String getJSBundleRN(String pkg) {
        return this.getCpltReactApp().getJSBundleRN(pkg);
    }
    /**
     * Reads the bundle path and name for the package, then asks CpltReactApp to install that
     * package's bundle with a listener that ignores the response; the path read before the install
     * call is returned.
     */
    private String getJSBundleFile(String pkg) {
        String jsBundleFile = this.getCpltReactApp().getJSBundleFile(pkg);
        String jsBundleName = this.getCpltReactApp().getJSBundleName(pkg);
        this.getCpltReactApp().installJSBundleFile(pkg,new ICpltListener() {
            public int OnResponse(int code, String jsonData) {
                return 0;
            }
        });

        SLog.e("--- jsBundleFile pkg = " + pkg);
        SLog.e("--- jsBundleFile = " + jsBundleFile + " , jsBundleName = " + jsBundleName);
        return jsBundleFile;
    }

    /**
     * Builds a pair for the bundle with no component and no launch options and parks it in the
     * pool, so a later page with the same bundle skips the build and initReactNative sets its
     * component and options through Update. Does nothing in debug mode; with a null or empty name
     * the pair is built but not kept.
     */
    public void prerollReact(String jsBundleFileName) {
        if (!mDebugMode) {
            if (sFreeMapReactCache == null) {
                sFreeMapReactCache = new HashMap<String, List<ReactNativeCache>>();
            }
            ReactNativeCache cache = ReactNativeCache.create(
                    getApplication(),
                    null,
                    jsBundleFileName,
                    getReactPackage(),
                    getCpltReactApp(),
                    null,
                    null,
                    false);

            if (cache != null) {
                String cacheKey = jsBundleFileName;
                if (cacheKey != null && cacheKey.length() > 0) {
                    List<ReactNativeCache> lst = sFreeMapReactCache.get(cacheKey);
                    if (lst == null) {
                        lst = new ArrayList<ReactNativeCache>();
                        sFreeMapReactCache.put(cacheKey, lst);
                    }
                    lst.add(cache);
                }
            }
        }
    }

    private void initReactNative(Bundle savedInstanceState) {
        SLog.e(" initReactNative  " + source.getJSBundleFileName() + " , source.mName = " + source.mName);

        String componentName = null;
        String jsBundleFileName = null;
        // Debug mode loads by main module name and release mode loads the installed bundle file;
        // whichever name is used also becomes the pool key.
        if (mDebugMode) {
            componentName = getMainComponentName(source.mName);
            _RNCache_Key = componentName;
        } else {
            jsBundleFileName = getJSBundleFile(source.mName);
            _RNCache_Key = jsBundleFileName;
        }

        // The registered component to start; in debug mode a module name not starting with http is
        // used as the component name directly.
        String componentNameJsBundle = getJSBundleRN(source.mName);
        if (mDebugMode && !source.mName.startsWith("http")) {
            componentNameJsBundle = source.mName;
        }

        // Props from getInitProps go in first, so the six keys set below override any of the same
        // name.
        Bundle launchOptions = new Bundle();
        Map<String, String> dictInitProp = getInitProps(savedInstanceState);
        if (dictInitProp != null) {

            Iterator<Map.Entry<String, String>> iter = dictInitProp.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();

                launchOptions.putString(entry.getKey(), entry.getValue());
            }
        }
        launchOptions.putString("moduleName", uri.mModuleName);
        launchOptions.putString("modulePath", uri.mModulePath);
        launchOptions.putString("moduleID", moduleID);
        launchOptions.putString("sourceUrl", source.mUrl);
        launchOptions.putString("fromModuleID", uri.fromModuleID);
        // Sent as a string, so a page opened without a navigation type sees "-1".
        launchOptions.putString("fromNaviType", String.valueOf(uri.fromNaviType));

        SLog.e("moduleID ：" + moduleID);
        SLog.e("launchOptions ：" );
        SLog.e(uri.toString());
        SLog.e(source.toString());
        SLog.e("componentName = " + componentNameJsBundle);
        if(sFreeMapReactCache == null){
            sFreeMapReactCache = new HashMap<String, List<ReactNativeCache>>();
        }

        // A pooled pair is removed from the front of its list, so it is handed to this page alone;
        // its root view gets the new component and options through Update rather than being
        // started again.
        if (_RNCache_Key != null && _RNCache_Key.length() > 0) {
            List<ReactNativeCache> lst = sFreeMapReactCache.get(_RNCache_Key);
            if (lst != null && lst.size() > 0) {
                _RNCache = lst.remove(0);
            }
        }
        if (_RNCache != null) {
            _RNCache.Update(componentNameJsBundle, launchOptions);
        } else {
            _RNCache = ReactNativeCache.create(
                    getApplication(),
                    componentName,
                    jsBundleFileName,
                    getReactPackage(),
                    getCpltReactApp(),
                    componentNameJsBundle,
                    launchOptions,
                    mDebugMode);
        }

        mReactInstanceManager = _RNCache.getReactInstanceManager();
        // A pooled instance was paused when it was returned, so it is resumed with this activity
        // as host and back-button handler.
        mReactInstanceManager.onResume(this,this);

        reactRootView = _RNCache.getReactRootView();
        // The layout is made once; the root view is added on each call, as replacePage empties it.
        if(mRootView == null ) {
            mRootView = new RelativeLayout(this);
            setContentView(mRootView);
        }
        mRootView.addView(reactRootView);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onResume(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to JavaScript first; React calls invokeDefaultOnBackPressed when
        // JavaScript does not handle them.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Closes the page with the normal back behaviour and unregisters it; onDestroy removes the
        // key again, and removing an absent key does nothing.
        super.onBackPressed();
        SRMsgCenter.getInstance().removeModuleObserverWithKey(moduleID);
    }

    @Override
    protected void onDestroy() {
        // 非调试模式下把当前实例放回缓存池复用
        if (!mDebugMode) {
            // The pair is paused rather than destroyed so the next page with the same key can
            // resume it; with an empty key it is neither paused nor pooled.
            if (_RNCache_Key != null && _RNCache_Key.length() > 0) {
                List<ReactNativeCache> lst = sFreeMapReactCache.get(_RNCache_Key);
                if (lst == null) {
                    lst = new ArrayList<ReactNativeCache>();
                    sFreeMapReactCache.put(_RNCache_Key, lst);
                }
                _RNCache.getReactInstanceManager().onPause();
                lst.add(_RNCache);
            }
        } else {
            // Debug instances are never pooled, so each is destroyed with its page.
            _RNCache.getReactInstanceManager().onDestroy();
        }

        // The root view is detached so another page can attach the pooled view to its own layout,
        // as a view can have only one parent.
        mRootView.removeView(reactRootView);
        // A destroyed page, however it was closed, stops receiving events.
        SRMsgCenter.getInstance().removeModuleObserverWithKey(moduleID);
        _RNCache = null;
        mReactInstanceManager = null;
        reactRootView = null;
        super.onDestroy();
    }

    protected CpltReactApp cpltReactApp = null;

    /**
     * Runs on create and on each replacePage: resolves the source through SRRouter, takes the next
     * counter value for a fresh moduleID and registers this page under it. addModuleObserver keeps
     * any existing entry for a key, so a fresh ID is what lets the registration take effect.
     */
    private void initWithURI(SRURI uri) {
        source = SRRouter.getInstance().sourceFromURi(uri);
        mInstanceCount++;
        moduleID = uri.mModuleName + mInstanceCount;
        SRMsgCenter.getInstance().addModuleObserver(moduleID, this);

        SLog.e("initWithURI source = " + source.toString());
    }

    public void sendAppEventToJs(String eventName, Object body) {
        // Events are dropped while the instance has no current React context, such as before its
        // JavaScript has loaded.
        if(mReactInstanceManager.getCurrentReactContext() != null){
            mReactInstanceManager.getCurrentReactContext().getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, body);
        }
    }

    /**
     * Returns true only for the navigation, close and pop events, matched case-insensitively; for
     * close and pop, finish is posted through runOnUiThread.
     */
    public boolean processNotificationFromJs(String eventName, ReadableMap body) {
        boolean bReturn = false;
        if (SRMsgCenter.kSRJsEventNavi.equalsIgnoreCase(eventName)) { //navi 跳转
            naviToModule(eventName,body);
            bReturn = true;
        } else if(SRMsgCenter.kSRJsEventClose.equalsIgnoreCase(eventName) || SRMsgCenter.kSRJsEventPop.equalsIgnoreCase(eventName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            bReturn = true;
        }

        return bReturn;
    }

    /**
     * The body must hold moduleName, modulePath and naviType, and this page becomes the source.
     * Replace (2) reuses this activity; every other value, unknown ones included, starts a new
     * activity.
     */
    private void naviToModule(String eventName,ReadableMap body){
        SRURI uri = new SRURI();

        uri.mModuleName = body.getString("moduleName");
        uri.mModulePath = body.getString("modulePath");
        uri.fromModuleID = this.moduleID;
        int naviType = body.getInt("naviType");
        uri.fromNaviType = naviType;

        SLog.e("启动新的activity uri = " + uri);

        if(naviType == SRMsgCenter.SRJsEventNaviType.SRJsEventNaviReplace){
            replacePage(uri);
        }else if(naviType == SRMsgCenter.SRJsEventNaviType.SRJsEventNaviDefault){
            openNewModule(uri);
        }else if(naviType == SRMsgCenter.SRJsEventNaviType.SRJsEventNaviModal){
            openNewModule(uri);
        }else if(naviType  == SRMsgCenter.SRJsEventNaviType.SRJsEventNaviNone){
            openNewModule(uri);
        }else{
            openNewModule(uri);
        }
    }

    /**
     * The old module ID is unregistered, and the new URI takes over the field while keeping the
     * page this activity was first opened from as its source.
     */
    private void replacePage(SRURI _uri){
        SLog.e("replacePage " + _uri.toString());

        SRMsgCenter.getInstance().removeModuleObserverWithKey(moduleID);

        String fromModuleId = uri.fromModuleID;
        uri = _uri;
        uri.fromModuleID = fromModuleId;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registers the new module ID, then empties the layout so the old root view is
                // free for reuse by another page.
                initWithURI(uri);
                mRootView.removeAllViews();
                mReactInstanceManager.onPause();
                // The old instance is pooled under its key as in onDestroy, or destroyed in debug
                // mode, then dropped so initReactNative takes a pooled instance of the new bundle or
                // builds one.
                if (mDebugMode) {
                    mReactInstanceManager.onDestroy();
                } else if (_RNCache_Key != null && _RNCache_Key.length() > 0) {
                    List<ReactNativeCache> lst = sFreeMapReactCache.get(_RNCache_Key);
                    if (lst == null) {
                        lst = new ArrayList<ReactNativeCache>();
                        sFreeMapReactCache.put(_RNCache_Key, lst);
                    }
                    lst.add(_RNCache);
                }
                _RNCache = null;
                initReactNative(null);
                mReactInstanceManager.onResume(SRModuleViewActivity.this,SRModuleViewActivity.this);
            }
        });
    }

    private void openNewModule(SRURI _uri){
        // Starts another instance of the same concrete subclass, passing the target module and
        // this page as source through the keys read in onCreate.
        Intent intent = new Intent(SRModuleViewActivity.this , this.getClass());
        intent.putExtra(INTENT_KEY_MODULE_NAME,_uri.mModuleName);
        intent.putExtra(INTENT_KEY_MODULE_PATH,_uri.mModulePath);
        intent.putExtra(INTENT_KEY_FROM_MODULE_ID,_uri.fromModuleID);
        intent.putExtra(INTENT_KEY_FROM_NAVITYPE, _uri.fromNaviType);
        startActivity(intent);
    }

    /**
     * Pairs a React instance with the root view already started on it; this pair is the unit the
     * pool stores and reuses.
     */
    private static class ReactNativeCache {
        private ReactInstanceManager mReactInstanceManager;
        private ReactRootView mReactRootView;

        public ReactNativeCache(ReactInstanceManager reactInstanceManager, ReactRootView rootView) {
            mReactInstanceManager = reactInstanceManager;
            mReactRootView = rootView;
        }

        public ReactInstanceManager getReactInstanceManager() {
            return mReactInstanceManager;
        }

        public ReactRootView getReactRootView() {
            return mReactRootView;
        }

        // 通过反射替换复用的 ReactRootView 的组件名和启动参数
        public void Update(String name, Bundle launchOptions) {
            Field field;

            // Each field is set in its own try, so failing to set the component name still lets
            // the launch options be set; failures are only printed.
            try {
                field = ReactRootView.class.getDeclaredField("mJSModuleName");
                field.setAccessible(true);
                field.set(mReactRootView, name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                field = ReactRootView.class.getDeclaredField("mLaunchOptions");
                field.setAccessible(true);
                field.set(mReactRootView, launchOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Debug mode loads by main module name with developer support; otherwise the bundle file
         * is used. MainReactPackage, ZalbeRioPackage and the CpltReactApp are added before any
         * extra packages, the instance starts in BEFORE_RESUME, and the new root view is started
         * at once with the given component and options.
         */
        public static ReactNativeCache create(Application application, String name, String jsFile,
                                              List<ReactPackage> reactPackage,
                                              CpltReactApp cpltReactApp,
                                              String componentName, Bundle launchOptions, Boolean bDebugMode) {
            ReactInstanceManager.Builder instanceManagerBuilder = ReactInstanceManager.builder()
                    .setApplication(application);

            if (bDebugMode) {
                instanceManagerBuilder.setJSMainModuleName(name);
            } else {
                instanceManagerBuilder.setJSBundleFile(jsFile);
            }

            instanceManagerBuilder.addPackage(new MainReactPackage())
                    .addPackage(new ZalbeRioPackage())
                    .addPackage(cpltReactApp)
                    .setUseDeveloperSupport(bDebugMode)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);

            if (reactPackage != null) {
                for (ReactPackage rpkg : reactPackage) {
                    instanceManagerBuilder.addPackage(rpkg);
                }
            }

            ReactInstanceManager reactInstanceManager = instanceManagerBuilder.build();

            ReactRootView reactRootView = new ReactRootView(application.getApplicationContext());

            reactRootView.startReactApplication(reactInstanceManager, componentName, launchOptions);

            return new ReactNativeCache(reactInstanceManager, reactRootView);
        }
    }
}
