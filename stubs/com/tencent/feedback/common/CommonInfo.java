// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// what the SDK learned from the server: the gap between its clock and the device's, 0 here, where no server answers.
package com.tencent.feedback.common;

public class CommonInfo {

    private static CommonInfo commonInfo = new CommonInfo();

    private final long serverTimeGap = 0;

    public static CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public long getServerTimeGap() {
        return serverTimeGap;
    }
}
