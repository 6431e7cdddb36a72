// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: logs what it is told.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

    /**
     * Only logs the context's class name; ShareSDK's own initSDK starts the SDK.
     */
    public static void initSDK(Context context) {
        Log.i("sharesdk", "initSDK " + context.getClass().getSimpleName());
    }
}
