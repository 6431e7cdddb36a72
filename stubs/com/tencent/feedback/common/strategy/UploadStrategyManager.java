// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// keeps the upload strategy in the app's SharedPreferences.
package com.tencent.feedback.common.strategy;

import android.content.Context;
import android.content.SharedPreferences;

public class UploadStrategyManager {

    private static final String PREF = "feedback_upload_strategy";

    private static UploadStrategyManager instance;

    public static synchronized UploadStrategyManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadStrategyManager();
        }
        return instance;
    }

    public synchronized UploadStrategyBean getStrategy(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        UploadStrategyBean bean = new UploadStrategyBean();
        bean.setUserEventServerOpen(pref.getBoolean("user_event_server_open", true));
        bean.setUserEventUserOpen(pref.getBoolean("user_event_user_open", true));
        return bean;
    }

    public synchronized void saveStrategy(Context context, UploadStrategyBean bean) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putBoolean("user_event_server_open", bean.isUserEventServerOpen())
                .putBoolean("user_event_user_open", bean.isUserEventUserOpen())
                .commit();
    }
}
