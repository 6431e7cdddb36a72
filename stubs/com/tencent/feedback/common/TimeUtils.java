// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the server's clock, from the local clock and the gap between them.
package com.tencent.feedback.common;

public class TimeUtils {

    public static long getServerTimeMillis(long serverTimeGap) {
        return System.currentTimeMillis() + serverTimeGap;
    }
}
