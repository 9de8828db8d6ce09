/*
 * Keeps a process-wide registry of live SRModuleViewActivity pages keyed by module ID and routes
 * events both ways through it. Pages register in initWithURI and unregister when closed or
 * replaced; sendNotificationToJs emits a native event into a page's JavaScript, and
 * receiveNotificationFromJs hands a JavaScript event to a page's processNotificationFromJs. A null
 * or empty key or target reaches every registered page. It also defines the event names and
 * navigation type values shared with JavaScript through SRJsEventEmitterManager.
 */
package com.zalberio.lib;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SRMsgCenter {
	/**
	 * Created lazily with double-checked locking; volatile makes the fully built instance visible
	 * to other threads.
	 */
	private static volatile SRMsgCenter mInstance;
	public static class SRJsEventNaviType {
		public static final int SRJsEventNaviNone  = 0;
		public static final int SRJsEventNaviDefault  = 1;
		public static final int SRJsEventNaviReplace  = 2;
		public static final int SRJsEventNaviModal  = 3;
	}

	private Map<String, SRModuleViewActivity> observers = new HashMap<String, SRModuleViewActivity>();
	private SRMsgCenter() {
	}
	public static SRMsgCenter getInstance(){
		if(mInstance == null){
			synchronized (SRMsgCenter.class) {
				if(mInstance == null){
					mInstance = new SRMsgCenter();
				}
			}
		}
		return mInstance;
	}
	public void addModuleObserver(String key,SRModuleViewActivity moduleViewActivity){
		// A key that is already taken keeps its first page, and the new one is not registered.
		if(observers.get(key) == null){
			observers.put(key, moduleViewActivity);
		}
	}
	public void removeModuleObserverWithKey(String key){
		if(key != null){
			observers.remove(key);
		}
	}
	public static final String kSRJsEventTest = "SRJsEventTest";
	public static final String kSRJsEventNavi = "SRJsEventNavi";

	public static final String kSRAppEventTest = "SRAppEventTest";
    public static final String kSRJsEventClose = "SRJsEventClose";
    public static final String kSRJsEventPop = "SRJsEventPop";

	public static final String kSRAppEventWebViewBundleLinkClick = "SRAppEventWebViewBundleLinkClick";

	public void sendNotificationToJs(String eventName,String key,Object body){
		SLog.e("SRMsgCenter  --  sendNotificationToJs --> ");
		SLog.e("eventName = " + eventName +" , key = " + key + " , body = " + body);
		//key 为空时广播给全部已注册的页面
		if(key == null || "".equals(key)){
			Iterator<String> iter =  observers.keySet().iterator();
			if(iter == null){
				return;
			}
			while (iter.hasNext()) {
				SRModuleViewActivity activity = observers.get(iter.next());
				if (activity != null) {
					activity.sendAppEventToJs(eventName, body);
				}
			}
		}else{
			SRModuleViewActivity activity = observers.get(key);
			if (activity != null) {
				activity.sendAppEventToJs(eventName, body);
			}
		}
	}

	public void receiveNotificationFromJs(String eventName,String target,ReadableMap body){
		SLog.e("SRMsgCenter  --  receiveNotificationFromJs --> ");
		// body must be non-null, since its class is read for this log line.
		SLog.e("eventName = " + eventName + " , target = " + target + " , body_class = " + body.getClass().getSimpleName() + " , body = " + body);

		//target 为空时广播给全部已注册的页面
		if(target == null || "".equals(target)){
			Iterator<String> iter =  observers.keySet().iterator();
			if(iter == null){
				return;
			}
			while (iter.hasNext()) {
				SRModuleViewActivity activity = observers.get(iter.next());
				if (activity != null) {
					// In a broadcast every registered page handles the event, so a close event
					// with no target finishes each of them.
					activity.processNotificationFromJs(eventName, body);
				}
			}
		}else{
			SRModuleViewActivity activity = observers.get(target);
			if (activity != null) {
				activity.processNotificationFromJs(eventName, body);
			}
		}
	}

}
