/*
 * Robolectric tests of DownloadDialogActivity against a local HttpServer that counts requests,
 * serving a 3000-byte body at /fclc.apk and 404 elsewhere. Each test passes a download_url and an
 * optional md5 extra, waits on the download thread and then drains the main looper, so results
 * posted by the thread are applied before asserting. The cases are a matching checksum that leads
 * to the installer, a mismatch that asks for a retry, an HTTP error retried after three seconds,
 * and a body of unknown length that reaches the installer only when complete.
 */
package com.zenrotec.fclczh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogActivityTest {

	private HttpServer server;
	private final byte[] apk = new byte[3000];
	private final AtomicInteger requests = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		// Every byte is 7, so the body is fixed and md5Of can compute the matching checksum.
		Arrays.fill(apk, (byte) 7);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/fclc.apk");
			// A length of -1 tells HttpServer that no body follows, which suits the 404 branch.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
			try (OutputStream body = exchange.getResponseBody()) {
				if (found) {
					body.write(apk);
				}
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private DownloadDialogActivity download(String path, String md5) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadDialogActivity.class)
				.putExtra("download_url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
		if (md5 != null) {
			intent.putExtra("md5", md5);
		}
		DownloadDialogActivity activity = Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
		// The 10-second limit makes a stuck download fail the test instead of hanging it.
		activity.mDownloadThread.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String md5Of(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			// Uppercase hex, the same format MD5.getFileMD5 returns.
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	private String result(DownloadDialogActivity activity) {
		TextView result = (TextView) activity.findViewById(R.id.download_result);
		// Returns null while the result text is hidden, so a visible text is itself part of each
		// check.
		return result.getVisibility() == View.VISIBLE ? result.getText().toString() : null;
	}

	@Test
	public void fileWithRightMd5GoesToInstaller() throws Exception {
		DownloadDialogActivity activity = download("/fclc.apk", md5Of(apk));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent carries a file URI whose path must hold exactly the served bytes.
		File file = new File(Uri.parse(install.getDataString()).getPath());
		assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
		// Progress shows 100% by the time the installer is started.
		assertEquals("100%", ((TextView) activity.findViewById(R.id.percent)).getText().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fileWithWrongMd5AsksForRetry() throws Exception {
		// A 32-digit checksum that does not match the served body.
		DownloadDialogActivity activity = download("/fclc.apk", "0123456789ABCDEF0123456789ABCDEF");
		assertEquals(activity.getString(R.string.download_error_pls_retry), result(activity));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Back is consumed while the retry message shows, so the activity stays open, and only the
		// cancel button closes it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.cancel_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void httpErrorShowsItsTextAndRetriesAfterThreeSeconds() throws Exception {
		DownloadDialogActivity activity = download("/missing.apk", null);
		// A 404 shows the default error text.
		assertEquals(activity.getString(R.string.download_default_error), result(activity));
		Thread first = activity.mDownloadThread;
		// At 2.9 seconds only the first request has been made, and at 3 seconds the retry starts a
		// new download thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(1, requests.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotSame(first, activity.mDownloadThread);
		activity.mDownloadThread.join(10000);
		assertEquals(2, requests.get());
		// After the one retry the counter reads 6.
		assertEquals(6, activity.mRetryDownloadTimes);
	}

	@Test
	public void fileOfUnknownSizeGoesToInstallerOnlyWhenComplete() throws Exception {
		// more than the size assumed when the server gives none, the last kilobyte held back
		byte[] big = new byte[2200 * 1024];
		// Holds back the last kilobyte until the test has checked the progress.
		CountDownLatch rest = new CountDownLatch(1);
		server.createContext("/big.apk", exchange -> {
			// Length 0 makes HttpServer send the body chunked, so the client gets no
			// Content-Length.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(big, 0, big.length - 1024);
				body.flush();
				rest.await(10, TimeUnit.SECONDS);
				body.write(big, big.length - 1024, 1024);
			} catch (InterruptedException e) {
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadDialogActivity.class)
				.putExtra("download_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/big.apk");
		DownloadDialogActivity activity = Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.download_progress);
		// Polls for up to about 10 seconds, idling the looper so that posted progress lands, until
		// progress reaches 99 or the activity finishes early.
		for (int i = 0; i < 1000 && progress.getProgress() < 99 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// With the size unknown, progress stops at 99 and no installer starts while bytes are
		// still missing.
		assertEquals(99, progress.getProgress());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Releasing the latch lets the server send the last 1024 bytes and close the body.
		rest.countDown();
		activity.mDownloadThread.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The saved file holds the full 2200 KiB, which is 2,252,800 bytes.
		assertEquals(big.length, new File(Uri.parse(install.getDataString()).getPath()).length());
		assertTrue(activity.isFinishing());
	}
}
