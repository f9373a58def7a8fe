/*
 * Stand-in for Tencent X5's ValueCallback (a browser engine, handed on to Android's WebView).
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
