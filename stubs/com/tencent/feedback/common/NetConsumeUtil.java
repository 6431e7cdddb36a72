// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the day's upload traffic, kept in the app's SharedPreferences.
package com.tencent.feedback.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NetConsumeUtil {

    private static final String PREF = "feedback_net_consume";

    public static class NetConsumeBean {
        public long wifiConsume;
        public long notWifiConsume;
        public long uploadConsume;
        /** Nothing comes down from the stand-in's server, so this stays 0. */
        public long downConsume;
        public long uploadTimes;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static synchronized NetConsumeBean getTodayConsume(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        NetConsumeBean bean = new NetConsumeBean();
        if (today().equals(pref.getString("day", null))) {
            bean.wifiConsume = pref.getLong("wifi", 0);
            bean.notWifiConsume = pref.getLong("notwifi", 0);
            bean.uploadConsume = pref.getLong("upload", 0);
            bean.uploadTimes = pref.getLong("times", 0);
        }
        return bean;
    }

    /** Adds one upload of this size to the day's traffic, on wifi or not as the device is now. */
    public static synchronized void addConsume(Context context, long upBytes) {
        NetConsumeBean bean = getTodayConsume(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean wifi = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putString("day", today())
                .putLong(wifi ? "wifi" : "notwifi", (wifi ? bean.wifiConsume : bean.notWifiConsume) + upBytes)
                .putLong("upload", bean.uploadConsume + upBytes)
                .putLong("times", bean.uploadTimes + 1)
                .commit();
    }
}
