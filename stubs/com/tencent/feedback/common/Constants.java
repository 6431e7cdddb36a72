// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the SDK's switches.
package com.tencent.feedback.common;

public class Constants {

    public static boolean IS_DEBUG = false;
    public static boolean IS_CORE_DEBUG = false;
    public static boolean IS_USETESTSERVER = false;
    public static boolean Is_AutoCheckOpen = false;

    /** Crash logs are also written to external storage. */
    public static boolean isStoreEupLogSdcard = false;

    private static boolean allFunctionPowerOff = false;

    /** The server's master switch: when on, no module records or uploads anything. */
    public static boolean isAllFunctionPowerOff() {
        return allFunctionPowerOff;
    }

    public static void setAllFunctionPowerOff(boolean powerOff) {
        allFunctionPowerOff = powerOff;
    }
}
