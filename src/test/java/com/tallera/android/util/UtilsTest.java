/*
 * Robolectric tests of the Utils helpers and LogUtil. The areas covered are money formatting in
 * fen or yuan, relative dates, and file and object persistence in a temporary folder. Further
 * tests cover ID and number checks, app list parsing, network state, density scaling of bitmaps
 * and image download from a local HTTP server. The rest cover per-interface refresh tracking
 * against a config version, logging and toasts.
 */
package com.tallera.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.tallera.android.ZhbApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SortedMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ZhbApp app;
	private String dir;

	@Before
	public void setUp() {
		app = (ZhbApp) RuntimeEnvironment.getApplication();
		// The trailing separator is needed because the Utils calls are given a directory and a
		// file name separately, or a directory with a subpath such as sub/ appended.
		dir = tmp.getRoot().getPath() + File.separator;
	}

	@Test
	public void moneyInFenOrYuan() {
		// Mode 0 reads the input as fen: 123456 fen is 1234.56 yuan, grouped with commas and shown
		// to two decimals.
		assertEquals("1,234.56", Utils.transformToMoney("123456", 0));
		// Mode 1 reads it as yuan, so 12.5 is padded to 12.50.
		assertEquals("12.50", Utils.transformToMoney("12.5", 1));
		// An unknown mode such as 7 yields 0.00 rather than an error.
		assertEquals("0.00", Utils.transformToMoney("12.5", 7));
		// Non-numeric input gives null.
		assertNull(Utils.transformToMoney("abc", 0));
		assertEquals("1,234.56", Utils.transformToMoney(123456d, 0));
		assertEquals("3.00", Utils.transformToMoney(3d, 1));
		// yuan2Fen truncates past the second decimal, so 1.239 yuan becomes 123 fen, not 124.
		assertEquals("123", Utils.yuan2Fen("1.239"));
		// A plain double product would give 0.29*100 = 28.999..., truncated to 28, so the expected
		// 29 guards against that.
		assertEquals("29", Utils.yuan2Fen("0.29"));
	}

	@Test
	public void datesGoBackAWeekAMonthOrThreeMonths() {
		ZoneId local = ZoneId.systemDefault();
		// Month offsets are counted in GMT+8 and then converted to the local zone, while the
		// one-week offset uses the local date directly. The expected values mirror that split.
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of("GMT+08:00"));
		assertEquals(LocalDate.now(local).minusDays(7).toString(), Utils.getDate(0));
		assertEquals(now.minusMonths(1).withZoneSameInstant(local).toLocalDate().toString(), Utils.getDate(1));
		assertEquals(now.minusMonths(3).withZoneSameInstant(local).toLocalDate().toString(), Utils.getDate(2));
		// getDate2 puts an HH:mm:ss time after the same date that getDate(0) gives.
		assertTrue(Utils.getDate2(0).matches(LocalDate.now(local).minusDays(7) + " \\d\\d:\\d\\d:\\d\\d"));
		// Any code above 2, such as 9, falls back to three_month.
		assertEquals(Arrays.asList("one_week", "one_month", "three_month", "three_month"), Arrays.asList(
				Utils.getDateString(0), Utils.getDateString(1), Utils.getDateString(2), Utils.getDateString(9)));
	}

	@Test
	public void filesAndObjectsAreSavedReadAndDeleted() throws Exception {
		// saveFile creates the missing sub directory.
		Utils.saveFile(dir + "sub/", "a.txt", "first\nsecond\n");
		// readFile joins the lines with newlines but drops the final one.
		assertEquals("first\nsecond", Utils.readFile(dir + "sub/", "a.txt"));
		// A missing file reads as null instead of throwing.
		assertNull(Utils.readFile(dir, "missing.txt"));

		Utils.saveObject(new ArrayList<String>(Arrays.asList("x", "y")), dir + "obj/", "list.bin");
		assertEquals(Arrays.asList("x", "y"), Utils.loadObject(dir + "obj/", "list.bin"));
		Utils.deleteObject(dir + "obj/list.bin");
		// Once the file is deleted, loading the same path returns null.
		assertNull(Utils.loadObject(dir + "obj/", "list.bin"));

		// The mode is an octal string, and 600 leaves read and write for the owner only.
		Utils.chmod("600", dir + "sub/a.txt");
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(dir + "sub/a.txt").toPath())));

		Utils.saveFile(dir, "top.txt", "t");
		// With several entries present the call returns true and empties the folder, including the
		// sub and obj subdirectories.
		assertTrue(Utils.del_all_files(dir));
		assertEquals(0, tmp.getRoot().list().length);
		Utils.saveFile(dir, "only.txt", "t");
		// With a single file it returns false, yet the next line shows that the file was deleted
		// anyway.
		assertFalse(Utils.del_all_files(dir));
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void checksOfIdsNumbersAppDataAndNetwork() throws Exception {
		assertTrue(Utils.invalidateID("11010519491231002X"));
		assertTrue(Utils.invalidateID("440304199001011233"));
		// Changing only the last character from 3 to 4 fails the check, so the final check
		// character is verified.
		assertFalse(Utils.invalidateID("440304199001011234"));

		// Commas are stripped before comparing, and the result is true when the first value is
		// larger: 1200 > 1150.5.
		assertTrue(Utils.compareString("1,200", "1,150.5"));
		// An empty second string counts as smaller, so any number beats it.
		assertTrue(Utils.compareString("5", ""));
		assertFalse(Utils.compareString("1", "2"));
		// Null or non-numeric input gives false instead of throwing.
		assertFalse(Utils.compareString(null, "1"));
		assertFalse(Utils.compareString("abc", "1"));

		JSONObject response = new JSONObject("{records:[{index:2,isshow:'1',n:'b'},{index:1,isshow:'1',n:'a'},"
				+ "{index:3,isshow:'0',n:'c'}]}");
		// Only records with isshow '1' are kept, keyed by index in a sorted map. That drops c and
		// returns a and b in the order 1, 2.
		SortedMap<Integer, JSONObject> apps = Utils.getAppData(response);
		assertEquals(Arrays.asList(1, 2), new ArrayList<Integer>(apps.keySet()));
		assertEquals("a", apps.get(1).getString("n"));
		// A response without records yields an empty map, not null.
		assertTrue(Utils.getAppData(new JSONObject()).isEmpty());

		assertTrue(Utils.isNetworkAvailable(app));
		// Marking every reported network as disconnected is what turns isNetworkAvailable false.
		for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse(Utils.isNetworkAvailable(app));
	}

	@Test
	public void bitmapsScaleByDensityAndComeOverHttp() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		// At the default mdpi density getNormalDensityBitmap returns the same instance unscaled.
		assertSame(bmp, Utils.getNormalDensityBitmap(app, bmp));
		// getDensityBitmap scales by density divided by 1.5, so at mdpi 100 / 1.5 = 66.7 truncates
		// to 66.
		assertEquals(66, Utils.getDensityBitmap(app, bmp).getWidth());
		RuntimeEnvironment.setQualifiers("xhdpi");
		// getNormalDensityBitmap scales by the density itself, so the factor of 2 at xhdpi turns
		// 100 into 200.
		assertEquals(200, Utils.getNormalDensityBitmap(app, bmp).getWidth());
		// At xhdpi the factor is 2 / 1.5, so the height of 60 becomes 80.
		assertEquals(80, Utils.getDensityBitmap(app, bmp).getHeight());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/logo.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(png.toByteArray());
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Bitmap fetched = Utils.getHttpBitmap(base + "/logo.png");
			assertNotNull(fetched);
			// The downloaded image keeps the source width of 100, so it is not scaled on download.
			assertEquals(100, fetched.getWidth());
			// HttpServer answers an unregistered path with 404, and that failed response yields
			// null.
			assertNull(Utils.getHttpBitmap(base + "/missing.png"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void interfaceNeedsRefreshUntilItsConfVersionIsWritten() throws Exception {
		// With no lottery config stored there is no version to compare, so no refresh is reported.
		assertFalse(Utils.isInterfaceNeedRefresh(app, "lottery_list"));
		// The config maps each interface name to its current version string.
		app.setData(ZhbApp.KEY_LOTTERY_CONF, new JSONObject("{lottery_list:'3'}"));
		assertEquals("3", Utils.getConfVer(app, "lottery_list"));
		assertNull(Utils.getConfVer(app, "other"));

		// A version exists but none has been recorded yet, so both the plain key and the
		// p1-qualified key need a refresh.
		assertTrue(Utils.isInterfaceNeedRefresh(app, "lottery_list"));
		assertTrue(Utils.isInterfaceNeedRefresh(app, "lottery_list", "p1"));
		// This records the current version for the plain key only, and the p1 key stays stale
		// until it is written separately.
		Utils.writeToConfigPref(app, "lottery_list");
		assertFalse(Utils.isInterfaceNeedRefresh(app, "lottery_list"));
		assertTrue(Utils.isInterfaceNeedRefresh(app, "lottery_list", "p1"));
		Utils.writeToConfigPref(app, "lottery_list", "p1");
		assertFalse(Utils.isInterfaceNeedRefresh(app, "lottery_list", "p1"));

		// Raising the version from 3 to 4 makes the recorded 3 stale again.
		app.setData(ZhbApp.KEY_LOTTERY_CONF, new JSONObject("{lottery_list:'4'}"));
		assertTrue(Utils.isInterfaceNeedRefresh(app, "lottery_list"));
	}

	@Test
	public void logsAndToasts() {
		// LogUtil.d joins its arguments into one message and prints null as the text null.
		LogUtil.d("T", "a", 1, null);
		LogUtil.e("T", "bad ", 2);
		// printBean logs a START BEAN line with the class name, then one name:=value line per
		// field.
		LogUtil.printBean("T", new java.awt.Point(3, 4));
		StringBuilder logged = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
			logged.append(item.msg).append('|');
		}
		assertTrue(logged.toString(), logged.toString().startsWith("a1null|bad 2|*********START BEAN:java.awt.Point|"));
		assertTrue(logged.toString(), logged.toString().contains("|x:=3|y:=4|"));

		Utils.showToast(app, "hello", Toast.LENGTH_LONG);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		// An unrecognised duration such as 99 falls back to LENGTH_SHORT.
		Utils.showToast(app, "short", 99);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
