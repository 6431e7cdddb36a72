// Stand-in for Umeng analytics (com.umeng.analytics), which no registry serves: logs what it is told.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    /**
     * Umeng's SDK encrypts the data it reports when this is on; here the flag is only logged.
     */
    public static void enableEncrypt(boolean enable) {
        Log.i("umeng", "enableEncrypt " + enable);
    }
}
