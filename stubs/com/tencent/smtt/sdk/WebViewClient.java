/*
 * Stand-in for Tencent X5's WebViewClient (a browser engine, handed on to Android's WebView): WebView
 * passes Android's client calls on to it.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
