/*
 * Writes verbose and error messages to the Android log, under the tag "DLog" or the caller's. A
 * null message is logged as "null".
 */
package com.belravel.common.android.util;

import android.util.Log;

/** Debug logging. */
public class DLog {
    private static final String TAG = "DLog";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
