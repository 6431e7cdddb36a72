// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the real-time recorder: its events wait in memory for the next real-time upload.
package com.tencent.feedback.event;

import android.content.Context;

public class RealTimeRecorder extends BaseRecorder {

    public RealTimeRecorder(Context context) {
        super(context);
    }
}
