// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the common upload: the most recent events in the store, at most getSize() of them.
package com.tencent.feedback.event;

import android.content.Context;

import com.tencent.feedback.common.CommonConfig;
import com.tencent.feedback.data.UserRecordDb;
import com.tencent.feedback.upload.AbstractUploadDatas;

import java.util.List;

public class CommonUploadDatas extends AbstractUploadDatas {

    private long size = CommonConfig.getInstance().recentCommonSize;

    public CommonUploadDatas(Context context) {
        super(context, UploadDataType.COMMON);
    }

    public synchronized long getSize() {
        return size;
    }

    public synchronized void setSize(long size) {
        this.size = size;
    }

    @Override
    public List<EventRecord> takeRecords() {
        return UserRecordDb.queryRecentRecords(context, (int) getSize());
    }
}
