/*
 * Deferred task that writes a prepared launch event into the user record database when it runs.
 */
package com.tencent.feedback;

import android.content.Context;

import com.tencent.feedback.data.UserRecordDb;
import com.tencent.feedback.event.EventRecord;
import com.tencent.feedback.common.ELog;

final class LaunchedEventTask implements Runnable {

    private UserActionRecord userRecord;
    private Context context;
    private EventRecord launchEvent;

    LaunchedEventTask(UserActionRecord userRecord, Context context,
                      EventRecord launchEvent) {
        this.userRecord = userRecord;
        this.context = context;
        this.launchEvent = launchEvent;
    }

    @Override
    public final void run() {
        // Checked when the task runs, not when it is built, so a module disabled during the delay
        // drops the event.
        if (userRecord.isEnableModule()) {
            ELog.info("UserActionRecord insert launched event");
            UserRecordDb.insertRecord(context, launchEvent);
        }
    }

}
