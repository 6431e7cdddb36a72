// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: logs what it is told.
package cn.sharesdk.js;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShareSDKUtils {

    /**
     * Only logs; ShareSDK's own prepare hooks the WebView up for sharing.
     */
    public static void prepare(WebView webView, WebViewClient webViewClient) {
        Log.i("sharesdk", "prepare " + webView + " with " + webViewClient.getClass().getName());
    }
}
