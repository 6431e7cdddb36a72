// Stand-in for Umeng analytics (com.umeng.analytics), which no registry serves: logs what it is told.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    /**
     * Umeng's SDK starts timing the session here and ends it in onPause; both stubs only log.
     */
    public static void onResume(Context context) {
        Log.i("umeng", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("umeng", "onPause " + context.getClass().getSimpleName());
    }
}
