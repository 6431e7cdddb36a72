// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the store of counted values, kept in memory for the life of the process.
package com.tencent.feedback.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CountBeanDb {

    private static final Map<String, long[]> counts = new HashMap<String, long[]>();

    /** Adds values to the named count, element by element. */
    public static synchronized void add(Context context, String name, long[] values) {
        sum(counts, name, values);
    }

    static void sum(Map<String, long[]> into, String name, long[] values) {
        long[] stored = into.get(name);
        long[] sum = new long[Math.max(values.length, stored == null ? 0 : stored.length)];
        for (int i = 0; i < sum.length; i++) {
            sum[i] = (stored != null && i < stored.length ? stored[i] : 0)
                    + (i < values.length ? values[i] : 0);
        }
        into.put(name, sum);
    }

    public static synchronized long[] query(Context context, String name) {
        return counts.get(name);
    }

    public static synchronized int clearAll(Context context) {
        int cleared = counts.size();
        counts.clear();
        return cleared;
    }
}
