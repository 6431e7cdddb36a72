/*
 * Runnable that records one display event when it is executed. It checks the module switch at run
 * time, not when it is scheduled. Turning the module off before the task runs therefore drops the
 * event instead of storing it.
 */
package com.tencent.feedback;

import android.util.DisplayMetrics;

import com.tencent.feedback.common.CommonConfig.EventBuilder;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.data.UserRecordDb;

import java.util.HashMap;
import java.util.Map;

/**
 * Inserts the display event, with the screen's width and height, directly into the DB when run
 * after its delay.
 */
final class DisplayEventTask implements Runnable {

    private UserActionRecord userRecord;
    private DisplayMetrics displayMetrics;

    DisplayEventTask(UserActionRecord userRecord, DisplayMetrics displayMetrics) {
        this.userRecord = userRecord;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public final void run() {
        if (userRecord.isEnableModule()) {
            ELog.info("UserActionRecord insert display event");
            // Params hold decimal strings, so a 1080-pixel width is stored as "1080".
            Map<String, String> params = new HashMap<String, String>();
            params.put("width", Integer.toString(displayMetrics.widthPixels));
            params.put("height", Integer.toString(displayMetrics.heightPixels));
            // The record comes from EventBuilder and skips the common and real-time recorders
            // altogether.
            UserRecordDb.insertRecord(userRecord.getmContext(), EventBuilder.build(
                    userRecord.getmContext(), UserActionRecord.DisplayEvent, true, 0, 0, params));
        }
    }

}
