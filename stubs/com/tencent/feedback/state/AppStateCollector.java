// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the app's upload state: as a data handler of DefaultUploadHandler it logs each upload that went
// through.
package com.tencent.feedback.state;

import android.content.Context;

import com.tencent.feedback.common.ELog;
import com.tencent.feedback.event.EventRecord;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.DefaultUploadHandler;

import java.util.List;

public class AppStateCollector implements DefaultUploadHandler.DataHandler {

    public AppStateCollector(Context context) {
    }

    @Override
    public void onUploaded(AbstractUploadDatas.UploadDataType type, List<EventRecord> records) {
        ELog.info("app state: " + type + " upload of " + records.size() + " events");
    }
}
