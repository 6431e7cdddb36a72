// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the real-time upload: every event that the real-time recorder keeps.
package com.tencent.feedback.event;

import android.content.Context;

import com.tencent.feedback.upload.AbstractUploadDatas;

import java.util.List;

public class RealTimeUploadDatas extends AbstractUploadDatas {

    private final RealTimeRecorder recorder;

    public RealTimeUploadDatas(Context context, RealTimeRecorder recorder) {
        super(context, UploadDataType.REAL_TIME);
        this.recorder = recorder;
    }

    @Override
    public List<EventRecord> takeRecords() {
        return recorder.takeAll();
    }
}
