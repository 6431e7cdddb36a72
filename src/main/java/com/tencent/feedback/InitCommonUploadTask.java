/*
 * Runnable that starts UserActionRecord's static upload of recent common data, but only if the
 * module is still enabled when it runs.
 */
package com.tencent.feedback;

import com.tencent.feedback.common.ELog;

/**
 * Starts the first common upload once the query has finished.
 */
final class InitCommonUploadTask implements Runnable {

    private UserActionRecord userRecord;

    InitCommonUploadTask(UserActionRecord userRecord) {
        this.userRecord = userRecord;
    }

    @Override
    public final void run() {
        if (userRecord.isEnableModule()) {
            ELog.info("UserActionRecord first common upload");
            UserActionRecord.doUploadRecentCommonData();
        }
    }

}
