/*
 * Callback for one asynchronous SDK reply: status code and text.
 */
package com.sina.crossplt;

/**
 * Receives the code and text of an asynchronous SDK reply, on the main thread.
 */
public interface ICpltListener {
    int OnResponse(int code, String jsonData);
}
