/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (a video renderer, not
 * served): the stand-in player always initializes, so no failure is ever handed out.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    INTERNAL_ERROR;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
