/*
 * Stand-in for Tencent X5's WebChromeClient (a browser engine, handed on to Android's WebView): WebView
 * passes Android's chrome client calls on to it. openFileChooser is the form older engines call;
 * Android's WebView calls onShowFileChooser.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient {

    /** What the page's file input asks for; nothing of it is read in this app. */
    public static class FileChooserParams {
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }
}
