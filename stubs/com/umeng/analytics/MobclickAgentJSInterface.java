// Stand-in for Umeng analytics (com.umeng.analytics), which no registry serves: logs what it is told.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class MobclickAgentJSInterface {

    public MobclickAgentJSInterface(Context context, WebView webView) {
        Log.i("umeng", "JS interface for " + context.getClass().getSimpleName() + " on " + webView);
    }
}
