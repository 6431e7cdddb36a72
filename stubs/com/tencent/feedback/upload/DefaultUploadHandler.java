// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the default upload, standing in for Tencent's statistics server. It takes the events out of the
// data, counts their bytes into the day's traffic, tells its data handlers what went up and
// reports the result to the callback.
package com.tencent.feedback.upload;

import android.content.Context;

import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.NetConsumeUtil;
import com.tencent.feedback.event.EventRecord;

import java.util.ArrayList;
import java.util.List;

public class DefaultUploadHandler implements UploadHandler {

    /** Told of every upload that went through. */
    public interface DataHandler {
        void onUploaded(AbstractUploadDatas.UploadDataType type, List<EventRecord> records);
    }

    private static DefaultUploadHandler instance;

    private final List<DataHandler> dataHandlers = new ArrayList<DataHandler>();

    public static synchronized DefaultUploadHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultUploadHandler();
        }
        return instance;
    }

    public synchronized void addDataHandler(DataHandler handler) {
        dataHandlers.add(handler);
    }

    @Override
    public void doUpload(AbstractUploadDatas uploadDatas, OnUploadFinshed callback, Object extra) {
        if (uploadDatas == null) {
            ELog.warn("no upload data");
            return;
        }
        if (!uploadDatas.isEnable()) {
            if (callback != null) {
                callback.onUploadFinshed(uploadDatas.getUploadDataType(),
                        OnUploadFinshed.UploadResult.FAILED, "upload disabled");
            }
            return;
        }
        List<EventRecord> records = uploadDatas.takeRecords();
        long bytes = 0;
        for (EventRecord record : records) {
            bytes += record.toString().getBytes().length;
        }
        NetConsumeUtil.addConsume(uploadDatas.getContext(), bytes);
        List<DataHandler> handlers;
        synchronized (this) {
            handlers = new ArrayList<DataHandler>(dataHandlers);
        }
        for (DataHandler handler : handlers) {
            handler.onUploaded(uploadDatas.getUploadDataType(), records);
        }
        ELog.info("uploaded " + records.size() + " events, " + bytes + " bytes");
        if (callback != null) {
            callback.onUploadFinshed(uploadDatas.getUploadDataType(),
                    OnUploadFinshed.UploadResult.SUCCESS, records.size() + " events");
        }
    }
}
