// Stand-in for Baidu statistics (com.baidu.mobstat), which no registry serves: logs what it is told.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    /**
     * Only logs; Baidu's StatService records page statistics from these calls.
     */
    public static void onResume(Context context) {
        Log.i("mobstat", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("mobstat", "onPause " + context.getClass().getSimpleName());
    }
}
