/*
 * Writes debug messages to the Android log under one fixed tag; printBanner frames a message so it
 * stands out.
 */
package com.fenlemex.funmoney.util;

import android.util.Log;

/**
 * Debug logging.
 */
public class Logger {

    private static final String TAG = "funmoney";

    public static void printLine(String message) {
        Log.d(TAG, message);
    }

    public static void printBanner(String message) {
        Log.d(TAG, "========== " + message + " ==========");
    }
}
