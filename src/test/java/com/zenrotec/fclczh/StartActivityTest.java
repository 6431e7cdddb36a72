/*
 * Robolectric tests that build StartActivity, take its WebView and then play the WebView's part by
 * calling the installed WebViewClient, JavaScript bridge, key handler and download listener
 * directly. Each test checks only what comes out: intents queued on the activity's shadow, toasts,
 * alert dialogs, cookies, view visibility and the last URL the WebView was told to load. start()
 * rebuilds the activity and webView fields before every test, so no state carries over between
 * tests. The main looper is idled after each build so that tasks posted during creation have run
 * before any assertion.
 */
package com.zenrotec.fclczh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallera.android.ZhbApp;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private StartActivity activity;
	private WebView webView;

	/**
	 * setup() runs create, start and resume, and the idle that follows drains whatever they
	 * posted, so a test begins from the settled screen.
	 */
	@Before
	public void start() {
		activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		webView = (WebView) activity.findViewById(R.id.webView);
	}

	/**
	 * Reads back the client the activity set on its WebView; the tests call its callbacks as the
	 * WebView would, so the routing under test is the activity's own.
	 */
	private WebViewClient client() {
		return shadowOf(webView).getWebViewClient();
	}

	@Test
	public void startShowsSplashOverIndexPageUntilItLoads() {
		assertTrue(activity.getApplication() instanceof ZhbApp);
		View splash = activity.findViewById(R.id.img_start_bg);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(StartActivity.getIndexUrl(), shadowOf(webView).getLastLoadedUrl());
		// contains is used because the cookie string may hold other pairs, in any order.
		String cookies = CookieManager.getInstance().getCookie("http://www.app-host.example");
		assertTrue(cookies, cookies.contains("client_type=android"));
		assertTrue(cookies, cookies.contains("download_channel=official"));

		// Reporting the index page as finished is what lets the splash go; the three seconds of
		// looper time below also cover a hide that is posted with a delay rather than done at
		// once.
		client().onPageFinished(webView, StartActivity.getIndexUrl());
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.GONE, splash.getVisibility());
	}

	@Test
	public void linksGoToDialerOuterPageSameWebViewOrViewer() {
		// True means the client handled the link itself, here by starting a dialer intent instead
		// of letting the WebView load it.
		assertTrue(client().shouldOverrideUrlLoading(webView, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		// A host outside the app's domain opens in OuterPageActivity, which gets the address in
		// the url extra.
		client().shouldOverrideUrlLoading(webView, "https://other.example.org/page");
		Intent outer = shadowOf(activity).getNextStartedActivity();
		assertEquals(OuterPageActivity.class.getName(), outer.getComponent().getClassName());
		assertEquals("https://other.example.org/page", outer.getStringExtra("url"));

		client().shouldOverrideUrlLoading(webView, "https://m.app-host.example/list.html");
		// getNextStartedActivity removes what it returns, so null here shows that the same-domain
		// link started nothing and was loaded in place.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("https://m.app-host.example/list.html", shadowOf(webView).getLastLoadedUrl());

		// This scheme is caught when the page starts loading, not in shouldOverrideUrlLoading, and
		// is handed to whatever app views it.
		client().onPageStarted(webView, "mqqwpa://im/chat?uin=1", null);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("mqqwpa://im/chat?uin=1", viewer.getDataString());

		// A connection error on the index page is reported to the user as a toast.
		client().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", StartActivity.getIndexUrl());
		assertEquals("网络异常，请检查您的网络连接。。。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outerPageShowsItsUrlAndClosesOnBtnLeft() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OuterPageActivity.class)
				.putExtra("url", "https://other.example.org/page");
		OuterPageActivity outer = Robolectric.buildActivity(OuterPageActivity.class, intent).setup().get();
		WebView outerWebView = (WebView) outer.findViewById(R.id.webView);
		assertEquals("https://other.example.org/page", shadowOf(outerWebView).getLastLoadedUrl());
		// isShown needs the bar and all of its parents to be visible, so this proves the outer
		// page shows its navigation bar.
		assertTrue(outer.findViewById(R.id.nav_bar).isShown());
		outer.findViewById(R.id.btn_left).performClick();
		assertTrue(outer.isFinishing());
	}

	@Test
	public void backKeyAsksTwiceToQuitOrLetsThePageGoBack() {
		// The same ACTION_DOWN event is sent twice: the first press only warns, the second one
		// finishes.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());

		// A new activity is needed because the first is already finishing; with back_to_quit off,
		// back is passed to the page by running its goback() script instead of quitting.
		StartActivity other = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		other.setBack_to_quit(false);
		other.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(other.isFinishing());
		WebView otherWebView = (WebView) other.findViewById(R.id.webView);
		assertEquals("javascript:goback()", shadowOf(otherWebView).getLastLoadedUrl());
	}

	@Test
	public void bridgeCallsReachTheActivity() {
		// The bridge is registered under js_bridge and is the activity itself, so bridge calls act
		// on this activity's state.
		StartActivity bridge = (StartActivity) shadowOf(webView).getJavascriptInterface("js_bridge");
		assertSame(activity, bridge);
		// from Android 4.2 on, and for a target of 17 or more, the page reaches only annotated methods
		assertTrue(activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1);
		// Collecting every annotated public method and comparing the whole set means that adding
		// or dropping a bridge method fails here until this list is changed too.
		Set<String> exposed = new TreeSet<String>();
		for (Method method : StartActivity.class.getMethods()) {
			if (method.isAnnotationPresent(JavascriptInterface.class)) {
				exposed.add(method.getName());
			}
		}
		assertEquals(new TreeSet<String>(Arrays.asList("bindAlias", "clearCache", "getVersion", "quit", "quitNow",
				"setBack_to_quit", "setNative_need_back_btn", "update", "update2")), exposed);

		// update joins the file name onto the download address and upper-cases the checksum
		// (abc123 becomes ABC123); update2 takes a full address instead.
		bridge.update("fclc.apk", "abc123");
		Intent update = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadDialogActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("https://www.app-host.example/download/fclc.apk", update.getStringExtra("download_url"));
		assertEquals("ABC123", update.getStringExtra("md5"));
		bridge.update2("http://127.0.0.1/a.apk", "def");
		Intent update2 = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://127.0.0.1/a.apk", update2.getStringExtra("download_url"));
		assertEquals("DEF", update2.getStringExtra("md5"));

		assertEquals(3, bridge.getVersion());
		bridge.bindAlias("user42");
		// bindAlias goes through XGPushManager.registerPush, which in the class shown here logs
		// the account under the tpush tag.
		assertTrue(ShadowLog.getLogsForTag("tpush").get(0).msg.contains("user42"));
		bridge.clearCache();
		assertTrue(shadowOf(webView).wasClearCacheCalled());
		// back_from_ws is static, yet it reaches this test's WebView and runs the page's
		// back_from_ws() script there.
		StartActivity.back_from_ws();
		assertEquals("javascript:back_from_ws()", shadowOf(webView).getLastLoadedUrl());

		// quit only asks: the activity keeps running until the positive button is pressed and the
		// looper has run what the click posted.
		bridge.quit();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// quitNow finishes at once with no dialog; a fresh activity is used because the first one
		// is already finishing.
		StartActivity other = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		other.quitNow();
		assertTrue(other.isFinishing());
	}

	@Test
	public void downloadInPageOpensItsUrl() {
		// A download started inside the page is handed to the system as an ACTION_VIEW intent for
		// the same address, not fetched by the WebView.
		shadowOf(webView).getDownloadListener().onDownloadStart("https://www.app-host.example/f.apk",
				"agent", "attachment", "application/vnd.android.package-archive", 1024);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.app-host.example/f.apk", view.getDataString());
	}
}
