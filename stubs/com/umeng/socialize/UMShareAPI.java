/*
 * Stand-in for Umeng's UMShareAPI (a social service, not rebuilt): the stand-in's shares finish
 * without another screen, so no activity result is ever pending for it.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
