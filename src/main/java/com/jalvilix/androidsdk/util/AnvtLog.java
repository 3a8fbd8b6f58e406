/*
 * Passes warnings and errors straight to android.util.Log under the caller's tag.
 */
package com.jalvilix.androidsdk.util;

import android.util.Log;

/** The player SDK's log. */
public class AnvtLog {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
