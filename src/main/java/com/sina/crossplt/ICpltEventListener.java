/*
 * Callback for named SDK events, each with its argument string.
 */
package com.sina.crossplt;

/**
 * Receives the SDK's events, registered through CpltUtil.addEventListener.
 */
public interface ICpltEventListener {
    void OnEvent(String EventName, String EventArgs);
}
