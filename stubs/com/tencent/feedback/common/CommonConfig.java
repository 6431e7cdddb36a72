// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the SDK's settings, and the builder of the events that it records.
package com.tencent.feedback.common;

import android.content.Context;

import com.tencent.feedback.event.EventRecord;

import java.util.Map;

public class CommonConfig {

    private static CommonConfig instance = new CommonConfig();

    /** Bytes that the uploads of one day may use. */
    public long maxDailyConsume = 2 * 1024 * 1024;

    /** Events in one upload of recent common data. */
    public long recentCommonSize = 20;

    public static CommonConfig getInstance() {
        return instance;
    }

    public static class EventBuilder {

        public static EventRecord build(Context context, String eventName, boolean isSucceed,
                                        long elapse, long size, Map<String, String> params) {
            return new EventRecord(eventName, isSucceed, elapse, size,
                    TimeUtils.getServerTimeMillis(CommonInfo.getCommonInfo().getServerTimeGap()), params);
        }
    }
}
