// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// runs the SDK's tasks, here on the main looper.
package com.tencent.feedback.common;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {

    private static TaskExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
