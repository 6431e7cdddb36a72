// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the SDK's log, written to android.util.Log under the tag "feedback".
package com.tencent.feedback.common;

import android.util.Log;

public class ELog {

    private static final String TAG = "feedback";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /** A step of the SDK's flow, formatted with String.format. */
    public static void step(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }
}
