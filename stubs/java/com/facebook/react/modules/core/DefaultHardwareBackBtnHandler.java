// Stand-in for React Native's DefaultHardwareBackBtnHandler: what Back does when JS does not take it.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
