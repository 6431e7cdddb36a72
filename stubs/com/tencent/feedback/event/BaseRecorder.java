// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// keeps recorded events in memory until they are uploaded or written to the store.
package com.tencent.feedback.event;

import android.content.Context;

import com.tencent.feedback.common.CommonConfig.EventBuilder;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.item.UserActionItem;
import com.tencent.feedback.data.UserRecordDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRecorder {

    protected final Context context;
    private boolean enable = true;
    private final List<EventRecord> records = new ArrayList<EventRecord>();

    protected BaseRecorder(Context context) {
        this.context = context;
    }

    public synchronized void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** A disabled recorder drops the event. */
    public synchronized void add(EventRecord record) {
        if (!enable || record == null) {
            ELog.warn("recorder disabled, event dropped");
            return;
        }
        records.add(record);
    }

    /** One event whose parameters are the items' names and values. */
    public void addMerged(String eventName, boolean isSucceed, long elapse, long size,
                             UserActionItem... items) {
        Map<String, String> params = new HashMap<String, String>();
        if (items != null) {
            for (UserActionItem item : items) {
                params.put(item.getName(), item.getValue());
            }
        }
        add(EventBuilder.build(context, eventName, isSucceed, elapse, size, params));
    }

    public synchronized int size() {
        return records.size();
    }

    /** Hands out the kept events and forgets them. */
    public synchronized List<EventRecord> takeAll() {
        List<EventRecord> taken = new ArrayList<EventRecord>(records);
        records.clear();
        return taken;
    }

    public void syncToDb() {
        for (EventRecord record : takeAll()) {
            UserRecordDb.insertRecord(context, record);
        }
    }
}
