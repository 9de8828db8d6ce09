/*
 * Exposes a React Native native module that carries events between JavaScript and the native
 * message center. getConstants gives JavaScript the event-name strings and navigation-type
 * integers defined in SRMsgCenter, so both sides compare the same values. sendJsEventToApp hands a
 * JavaScript event, with an optional target module ID, to SRMsgCenter on the main thread.
 * sendAppEventToJs emits an event through this module's own React context.
 */
package com.zalberio.lib;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.Map;

public class SRJsEventEmitterManager extends ReactContextBaseJavaModule {
    public SRJsEventEmitterManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The returned name is the key under which JavaScript finds this module and its constants.
        return "SRJsEventEmitterManager";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Each key is the SRMsgCenter constant's name without its k prefix; the four navigation
        // types arrive in JavaScript as the integers 0 to 3.
        final Map<String, Object> constants = MapBuilder.newHashMap();
        constants.put("SRJsEventTest", SRMsgCenter.kSRJsEventTest);//"测试app像js发msg"
        constants.put("SRJsEventNavi", SRMsgCenter.kSRJsEventNavi);//"js跳转"
        constants.put("SRAppEventTest",SRMsgCenter.kSRAppEventTest);//Native  Test sendMessage toJS  //App发给js
        constants.put("SRJsEventClose",SRMsgCenter.kSRJsEventClose);
        constants.put("SRJsEventPop",SRMsgCenter.kSRJsEventPop);
        constants.put("SRAppEventWebViewBundleLinkClick",SRMsgCenter.kSRAppEventWebViewBundleLinkClick);
        constants.put("SRJsEventNaviType_None", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviNone);
        constants.put("SRJsEventNaviType_Default", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviDefault);
        constants.put("SRJsEventNaviType_Replace", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviReplace);
        constants.put("SRJsEventNaviType_Modal", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviModal);
        return constants;

    }

    @ReactMethod
    public void sendJsEventToApp(final String eventName, final String object, final ReadableMap body) {
        // An empty object string becomes null, so SRMsgCenter broadcasts the event to every
        // registered page; any other value is the module ID of the one page meant to receive it.
        final String target = "".equals(object)?null:object;
        // React methods are called off the UI thread, and handlers may finish the activity or
        // start new ones, so delivery is posted to the UI thread, which needs no current activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SRMsgCenter.getInstance().receiveNotificationFromJs(eventName , target , body);
            }
        });
    }

    public void sendAppEventToJs(String eventName, Object body) {
        // Emits through the context this module was created with, whereas
        // SRModuleViewActivity.sendAppEventToJs uses the page's current instance manager.
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, body);
    }
}
