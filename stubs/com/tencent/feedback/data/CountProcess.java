// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// adds values to named counts in memory and flushes them to CountBeanDb.
package com.tencent.feedback.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CountProcess {

    private static CountProcess instance;

    private final Context context;
    private final Map<String, long[]> pending = new HashMap<String, long[]>();

    private CountProcess(Context context) {
        this.context = context;
    }

    /** With a null context, gives the instance there is, or null. */
    public static synchronized CountProcess getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new CountProcess(context);
        }
        return instance;
    }

    public static synchronized void setInstance(CountProcess process) {
        instance = process;
    }

    /**
     * Adds values to the named count; replace drops what was counted before and not yet flushed,
     * and flushNow writes the counts at once.
     */
    public void count(String eventName, long[] values, boolean replace, boolean flushNow) {
        synchronized (this) {
            if (replace) {
                pending.remove(eventName);
            }
            CountBeanDb.sum(pending, eventName, values);
        }
        if (flushNow) {
            flush();
        }
    }

    public synchronized void flush() {
        for (Map.Entry<String, long[]> entry : pending.entrySet()) {
            CountBeanDb.add(context, entry.getKey(), entry.getValue());
        }
        pending.clear();
    }
}
