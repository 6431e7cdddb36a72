// Stand-in for the push service (com.tencent.android.tpush), which no registry serves: logs what it
// is told.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

    /**
     * Only logs; the real XGPushManager registers the device for push under this account.
     */
    public static void registerPush(Context context, String account) {
        Log.i("tpush", "registerPush " + context.getPackageName() + " account " + account);
    }
}
