// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the data that one kind of upload sends.
package com.tencent.feedback.upload;

import android.content.Context;

import com.tencent.feedback.event.EventRecord;

import java.util.List;

public abstract class AbstractUploadDatas {

    public enum UploadDataType {
        COMMON, REAL_TIME
    }

    protected final Context context;
    private final UploadDataType uploadDataType;
    private boolean enable = true;

    protected AbstractUploadDatas(Context context, UploadDataType uploadDataType) {
        this.context = context;
        this.uploadDataType = uploadDataType;
    }

    public Context getContext() {
        return context;
    }

    public UploadDataType getUploadDataType() {
        return uploadDataType;
    }

    public synchronized boolean isEnable() {
        return enable;
    }

    public synchronized void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** The events to send now. */
    public abstract List<EventRecord> takeRecords();
}
