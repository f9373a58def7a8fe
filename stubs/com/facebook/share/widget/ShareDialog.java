/*
 * Stand-in for the Facebook SDK's ShareDialog (a social service, not rebuilt): show() shares at once.
 * As with the SDK, the result reaches the fragment's onActivityResult (on the main looper), which
 * hands it to its CallbackManager; that reports success to the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public enum Mode {
        FEED
    }

    private static final int REQUEST_CODE = 64207;

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareLinkContent content, Mode mode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, new Intent());
            }
        });
    }
}
