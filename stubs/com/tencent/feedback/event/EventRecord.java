// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// one recorded event.
package com.tencent.feedback.event;

import java.util.Map;

public class EventRecord {

    private final String eventName;
    private final boolean succeed;
    private final long elapse;
    private final long size;
    private final long time;
    private final Map<String, String> params;

    public EventRecord(String eventName, boolean succeed, long elapse, long size, long time,
                       Map<String, String> params) {
        this.eventName = eventName;
        this.succeed = succeed;
        this.elapse = elapse;
        this.size = size;
        this.time = time;
        this.params = params;
    }

    public String getEventName() {
        return eventName;
    }

    public long getTime() {
        return time;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** The form in which the event is uploaded. */
    @Override
    public String toString() {
        return eventName + "," + succeed + "," + elapse + "," + size + "," + time + "," + params;
    }
}
