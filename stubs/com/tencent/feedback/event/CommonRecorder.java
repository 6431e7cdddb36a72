// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the batched recorder: its events go to the store ten at a time, and the common upload takes
// them from there.
package com.tencent.feedback.event;

import android.content.Context;

public class CommonRecorder extends BaseRecorder {

    static final int BATCH_SIZE = 10;

    public CommonRecorder(Context context) {
        super(context);
    }

    @Override
    public void add(EventRecord record) {
        super.add(record);
        if (size() >= BATCH_SIZE) {
            syncToDb();
        }
    }
}
