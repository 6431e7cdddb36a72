// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the store of recorded events, kept in memory for the life of the process. As a data handler of
// DefaultUploadHandler it drops the events of a common upload once they went up.
package com.tencent.feedback.data;

import android.content.Context;

import com.tencent.feedback.event.EventRecord;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.DefaultUploadHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class UserRecordDb implements DefaultUploadHandler.DataHandler {

    private static final List<EventRecord> records = new ArrayList<EventRecord>();

    public UserRecordDb(Context context) {
    }

    public static synchronized boolean insertRecord(Context context, EventRecord record) {
        if (record == null) {
            return false;
        }
        return records.add(record);
    }

    /** The newest count events, oldest first. */
    public static synchronized List<EventRecord> queryRecentRecords(Context context, int count) {
        int from = Math.max(0, records.size() - count);
        return new ArrayList<EventRecord>(records.subList(from, records.size()));
    }

    /**
     * Deletes the events of these names (all where null) recorded from fromTime (no bound where
     * negative) to toTime, and gives how many went.
     */
    public static synchronized int deleteRecords(Context context, String[] eventNames,
                                                 long fromTime, long toTime) {
        int deleted = 0;
        for (Iterator<EventRecord> it = records.iterator(); it.hasNext(); ) {
            EventRecord record = it.next();
            if ((eventNames == null || Arrays.asList(eventNames).contains(record.getEventName()))
                    && (fromTime < 0 || record.getTime() >= fromTime) && record.getTime() <= toTime) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public void onUploaded(AbstractUploadDatas.UploadDataType type, List<EventRecord> uploaded) {
        if (type == AbstractUploadDatas.UploadDataType.COMMON) {
            synchronized (UserRecordDb.class) {
                records.removeAll(uploaded);
            }
        }
    }
}
