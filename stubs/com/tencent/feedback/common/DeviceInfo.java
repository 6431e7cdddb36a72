// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// facts about the device.
package com.tencent.feedback.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
