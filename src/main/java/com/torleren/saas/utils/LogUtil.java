/*
 * Logs error messages under one tag; String.valueOf writes a null message as "null".
 */
package com.torleren.saas.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "saas";

    public static void LogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
