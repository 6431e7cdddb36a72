/*
 * Hosts a full-screen WebView that loads a fixed hybrid index page and bridges it to native
 * features. onCreate measures the screen once into Constant, then posts a task that configures
 * JavaScript, storage and cache, sets cookies, loads the page and installs a WebViewClient that
 * routes links by host and hides the splash image. The page calls back into this activity through
 * the js_bridge interface to start APK downloads, bind a push alias, clear the cache and quit. It
 * also toggles back_to_quit to choose whether the Back key exits natively or runs the page's
 * goback(). The WebView sits in a static field so back_from_ws can reach it, which works only
 * after onCreate has run.
 */
package com.zenrotec.fclczh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.js.ShareSDKUtils;

import com.baidu.mobstat.StatService;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.tallera.android.util.Constant;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

@SuppressLint({ "DefaultLocale" })
public class StartActivity extends Activity {

	private static WebView webView;
	private String openUrl;
	private static final String INDEX_URL = "https://www.app-host.example/hybrid/fclc2/index.html";
	// Returned to the page through getVersion().
	private static final int VERSION = 3;
	// Set in onCreate and read on the first onPageFinished to work out how long the splash image
	// stays up.
	private Long load_start_time = null;
	private String download_channel = null;
	
	// Written by the page through setBack_to_quit; true makes Back use the press-twice exit, false
	// passes Back to the page's goback().
	public boolean back_to_quit = true;
	// Cleared on the first onPageFinished so the splash timer is scheduled only once.
	public boolean on_start_page = true;

	private static String FCLC_HOST = "www.app-host.example";
	private static String FCLC_DOMAIN = ".app-host.example";
	// Time in ms of the last Back press that showed the exit toast; starting at 0 means the first
	// press always shows the toast.
	private Long last_want_to_quit = 0L;
	
	@JavascriptInterface
	public void setNative_need_back_btn(String native_need_back_btn) { }

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// channel name from the manifest meta-data; left null if it is missing
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			download_channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
		}
		AnalyticsConfig.enableEncrypt(true);
		super.onCreate(savedInstanceState);
		setTheme(R.style.AnimActivityTheme);
		setContentView(R.layout.activity_start);		
		webView = (WebView) findViewById(R.id.webView);
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		load_start_time = (new Date()).getTime();

		// Screen size is measured only once per process, while Constant.height is still 0. Height
		// drops 25 dp converted to pixels, e.g. 1920 px at density 3.0 gives 1920 - 75 = 1845. If
		// either result is 0, fixed 854 x 480 values are used instead.
		if (Constant.height == 0) {
			DisplayMetrics d = new DisplayMetrics();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			display.getMetrics(d);
			final float scale = getResources().getDisplayMetrics().density;
			Constant.height = (int) (d.heightPixels - 25 * scale);
			Constant.width = d.widthPixels;

			if (Constant.height == 0)
				Constant.height = 854;
			if (Constant.width == 0)
				Constant.width = 480;
		}

		// The WebView setup below runs as a task posted to the main thread's queue, so it executes
		// after onCreate returns rather than inside it.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			public void run() {
				// Exposes this activity's @JavascriptInterface methods to page script under the
				// name js_bridge.
				webView.addJavascriptInterface(StartActivity.this, "js_bridge");
				new MobclickAgentJSInterface(StartActivity.this, webView);

				openUrl = INDEX_URL;

				final WebSettings webseting = webView.getSettings();
				webseting.setJavaScriptEnabled(true);
				webseting.setBuiltInZoomControls(true);
				webseting.setDomStorageEnabled(true);
				// 30 * 1024 * 1024 = 31457280 bytes.
				int MAX_CACHE_SIZE = 30 * 1024 * 1024;
				webseting.setAppCacheMaxSize(MAX_CACHE_SIZE);
				String appCacheDir = getApplicationContext().getDir("cache",
						Context.MODE_PRIVATE).getPath();
				webseting.setAppCachePath(appCacheDir);
				webseting.setAllowFileAccess(true);
				webseting.setAppCacheEnabled(true);
				webseting.setDatabaseEnabled(true);
				webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

				// createInstance must run before CookieSyncManager.getInstance() is used for the
				// sync calls below.
				CookieSyncManager.createInstance(getApplicationContext());
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setCookie("http://" + FCLC_HOST,
						"client_type=android");
				CookieSyncManager.getInstance().sync();
				
				// The channel cookie is added only when the manifest meta-data gave a non-empty
				// value.
				if(download_channel !=null && ! "".equals(download_channel)){
					cookieManager = CookieManager.getInstance();
					cookieManager.setCookie("http://" + FCLC_HOST,
							"download_channel=" + download_channel);
					CookieSyncManager.getInstance().sync();
				}

				webView.loadUrl(openUrl);

				class MyWebviewclient extends WebViewClient {

					public void onPageFinished(WebView view, String url) {
						// Only the first finished page schedules the splash removal. The delay
						// tops the splash up to 2800 ms from onCreate: a load taking 1000 ms
						// leaves 1800 ms, and a load over 2800 ms gives a negative delay, so the
						// image is hidden at once.
						if (on_start_page == true) {
							Long load_end_time = (new Date()).getTime();
							Long sleep_time = 2800
									- (load_end_time - load_start_time);
							on_start_page = false;
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									ImageView imgView = (ImageView) findViewById(R.id.img_start_bg);
									imgView.setVisibility(View.GONE);
								}
							}, sleep_time);
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						if(url == null) url = "";
						
						String host = "";
						// A URL that java.net.URL cannot parse keeps host empty, and since an
						// empty string never ends with FCLC_DOMAIN, such links (unless tel:) open
						// in OuterPageActivity.
						try {
							URL u = new URL(url);
							host = u.getHost();
						} catch (MalformedURLException e) {
						}

						// Routing order: tel: links open the dialer, hosts outside FCLC_DOMAIN go
						// to OuterPageActivity with the URL in the "url" extra, and subdomains of
						// FCLC_DOMAIN load in this WebView. Returning true means the WebView never
						// navigates on its own here.
						if (url.startsWith("tel:")) {
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse(url));
							webView.getContext().startActivity(intent);
						} else if (host != null && !host.endsWith(FCLC_DOMAIN)) {
							Intent intent = new Intent(StartActivity.this,
									OuterPageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							view.loadUrl(url);
						}

						return true;
					}

					@SuppressLint("NewApi")
					// 在网路异常时显示
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// failingUrl : 出错的url。
						// errorCode :
						// ERROR_CONNECT或者是ERROR_TIMEOUT，以及ERROR_HOST_LOOKUP。
						// description : 提供的异常描述信息

						// WebViewClient.onReceivedError表示页面不可用时调用。
						view.stopLoading();
						view.clearView();

						Toast.makeText(getApplicationContext(),"网络异常，请检查您的网络连接。。。",2000).show();
					}

					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {

						// mqqwpa: links are stopped in the WebView and handed to whichever app
						// handles ACTION_VIEW for that scheme.
						if (url.startsWith("mqqwpa:")) {
							view.stopLoading();
							Intent in = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							StartActivity.this.startActivity(in);
						}
					}

				}

				WebViewClient mWebViewClient = new MyWebviewclient();
				webView.setWebViewClient(mWebViewClient);


				// initSDK runs before prepare, which is given the WebView and the same client
				// instance installed just above.
				ShareSDK.initSDK(StartActivity.this);
				ShareSDKUtils.prepare(StartActivity.webView, mWebViewClient);
			}
		});
	}

	public void onResume() {
		 super.onResume();
		 // Analytics session tracking is paired: each onResume call here has a matching call in
		 // onPause.
		 MobclickAgent.onResume(StartActivity.this);  
		 StatService.onResume(this); // Baidu Start
	}

	public void onPause() {
		 super.onPause();
		 MobclickAgent.onPause(StartActivity.this); 
		 StatService.onPause(this); // Baidu Start
	}	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled; auto-repeat events are ignored. Returning
		// false leaves the event marked unhandled for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(back_to_quit)
				quitDialogToast();	
			else
				fclc_back_click();
			
		}
		return false;
	}

	
	private class MyWebViewDownLoadListener implements DownloadListener {  
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
              
            Log.i("tag", "url="+url);  
            Log.i("tag", "userAgent="+userAgent);  
            Log.i("tag", "contentDisposition="+contentDisposition);  
            Log.i("tag", "mimetype="+mimetype);  
            Log.i("tag", "contentLength="+contentLength);  
              
            // The download is not performed in-app; the URL is handed to an external app via
            // ACTION_VIEW after logging its details.
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            startActivity(intent);  
        }  
    }  
	
	
	private void fclc_back_click() {		
		// Runs the global goback() function in the currently loaded document.
		webView.loadUrl("javascript:goback()");		
	}
	
	// Static so other classes can call it; it uses the WebView stored by the latest onCreate, so
	// onCreate must have run first.
	public static void back_from_ws() {		
		webView.loadUrl("javascript:back_from_ws()");		
	}

	@SuppressWarnings("unused")
	private boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}

		}
		return false;
	}


	// Reached from the page via quit(); confirming finishes the activity, cancelling only
	// dismisses the dialog.
	protected void quitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	protected void quitDialogToast() {	
		Long now = (new Date()).getTime();
		// Two Back presses within 2000 ms exit. A press at t=5000 shows the toast and records
		// 5000; a second at 6500 (gap 1500) finishes, while one at 7500 (gap 2500) shows the toast
		// again.
		if(now - last_want_to_quit > 2000) {
			last_want_to_quit = (new Date()).getTime();
			Toast.makeText(getApplicationContext(),"再按一次返回键退出",2000).show();
		} else {
			finish();
		}	
	}
	
	
	@JavascriptInterface
	public void update(String apkName, String md5) {
		Intent i = new Intent(this, DownloadDialogActivity.class);
        String downName = "wrb_latest.apk";
        // The file name defaults to wrb_latest.apk when apkName is null or empty and is appended
        // to the fixed download path. md5 is passed upper-cased (e.g. "ab12" becomes "AB12") and
        // omitted when null or empty.
        if(apkName != null && !"".equals(apkName)) downName = apkName;
		i.putExtra("download_url", "https://www.app-host.example/download/" + downName);
		if (md5 != null && !"".equals(md5))
			i.putExtra("md5", md5.toUpperCase());
		startActivity(i);
	}
	
	@JavascriptInterface
	public void update2(String all_url, String md5) {
		Intent i = new Intent(this, DownloadDialogActivity.class);		
		// Unlike update(), the page supplies the whole download URL, passed on unchanged.
		i.putExtra("download_url", all_url);			
		if (md5 != null && !"".equals(md5))
			i.putExtra("md5", md5.toUpperCase());
		startActivity(i);
	}

	@JavascriptInterface
	public int getVersion() {
		return StartActivity.VERSION;
	}

	@JavascriptInterface
	public void bindAlias(String alias) {
		Context context = getApplicationContext();
		// Registers for push using the page-supplied alias as the account.
		XGPushManager.registerPush(context, alias);
	}

	@JavascriptInterface
	public void quit() {
		quitDialog();
	}
	
	@JavascriptInterface
	public void quitNow() {
		// Finishes immediately, skipping the confirmation dialog that quit() shows.
		finish();
	}

	@JavascriptInterface
	public void setBack_to_quit(boolean back_to_quit) {
		this.back_to_quit = back_to_quit;
	}
	
	@JavascriptInterface
	public void clearCache(){
		// true also deletes the disk cache files, not just the in-memory cache.
		webView.clearCache(true);
	}
	
	// Lets other classes read the fixed start URL.
	public static String getIndexUrl(){
		return INDEX_URL;
	}
}
