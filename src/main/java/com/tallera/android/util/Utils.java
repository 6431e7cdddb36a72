/*
 * Static helpers for an Android app: period start dates, Java-serialized objects and text files on
 * disk, money formatting, DES string conversion through external helpers, a cached-version check
 * kept in SharedPreferences, bitmap scaling by screen density, an 18-digit ID check-character
 * test, filtering app records from JSON, and loading an image from a URL. The index 0, 1 or other
 * selects the same period in getDate, getDate2 and getDateString. isInterfaceNeedRefresh and
 * writeToConfigPref share keys in the "ConfigPref" preferences, and both take the current version
 * from getConfVer. The file pairs join the folder and file names with no separator added, so
 * folder paths must end in one. Most methods swallow exceptions and report failure as null, false
 * or an empty result.
 */
package com.tallera.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tallera.android.ZhbApp;

import tallera.com.soutils.DesDecUtil;
import tallera.com.soutils.DesEncUtil;

public class Utils {

	/**
	 * Log tag used by readFromRawFile.
	 */
	private static final String TAG = Utils.class.getSimpleName();

	public static Date getDate(String dateStr) {
		return new Date();
	}

	public static void showToast(Context context, String msg, int length) {
		if (length == Toast.LENGTH_LONG) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns the start of a look-back period as "yyyy-MM-dd": 0 steps back 7 days, 1 steps back
	 * one month, and any other value steps back three months. Calendar.add clamps the day when the
	 * target month is shorter, so from March 31 an i of 1 gives the last day of February. The
	 * calendar uses GMT+08:00 for the arithmetic before the instant is formatted.
	 */
	public static String getDate(int i) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"),
				Locale.CHINA);
		if (i == 0) {
			c.add(Calendar.DATE, -7);
		} else if (i == 1) {
			c.add(Calendar.MONTH, -1);
		} else {
			c.add(Calendar.MONTH, -3);
		}

		return DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
	}

	/**
	 * Maps the same indexes as getDate to a label; every value other than 0 or 1, including
	 * negatives, gives "three_month".
	 */
	public static String getDateString(int i) {
		String dateStr = "three_month";
		switch (i) {
		case 0:
			dateStr = "one_week";
			break;
		case 1:
			dateStr = "one_month";
			break;
		case 2:
			dateStr = "three_month";
			break;
		default:
			dateStr = "three_month";
			break;
		}
		return dateStr;
	}

	/**
	 * Removes the file when it exists; the outcome of File.delete is not reported, and the
	 * returned obj stays null on every path.
	 */
	public static Object deleteObject(String path) {
		Object obj = null;
		File file_obj = new File(path);
		if (file_obj.exists()) {
			try {
				file_obj.delete();
			} catch (Exception e) {
				obj = null;
			}
		}
		return obj;
	}

	/**
	 * folder_path and file_name are concatenated directly, so folder_path needs a trailing
	 * separator. The result is null when the file is missing, cannot be read or holds a class not
	 * on the classpath, and the caller must cast it.
	 */
	public static Object loadObject(String folder_path, String file_name) {
		Object obj = null;
		File file_obj = new File(folder_path + file_name);
		if (file_obj.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file_obj);
				ObjectInputStream ois = new ObjectInputStream(fis);
				try {
					obj = ois.readObject();
				} catch (ClassNotFoundException e) {
				}
				ois.close();
			} catch (IOException e) {
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (IOException e) {
				}
			}
		}
		return obj;
	}

	/**
	 * Creates the folder chain first, then overwrites folder_path + file_name with the serialized
	 * object. obj and everything it references must be Serializable; otherwise writeObject throws
	 * an IOException that is swallowed here.
	 */
	public static void saveObject(Object obj, String folder_path,
			String file_name) {

		FileOutputStream fos = null;
		try {
			// 先创建文件夹
			File filedir = new File(folder_path);
			if (!filedir.exists())
				filedir.mkdirs();

			fos = new FileOutputStream(folder_path + file_name);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();

		} catch (IOException e) {
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Plain files are deleted directly, and each subdirectory is emptied recursively and then
	 * removed through del_dir. The result is false when the path is missing or not a directory.
	 * Otherwise it is true only if at least one subdirectory was found, whether or not any delete
	 * succeeded.
	 */
	public static boolean del_all_files(String folder_path) {
		boolean dir_deleted = false;

		File file_obj = new File(folder_path);
		if (!file_obj.exists()) {
			return dir_deleted;
		} else {
			if (!file_obj.isDirectory()) {
				return dir_deleted;
			}
		}
		String[] temp_list = file_obj.list();
		File temp_obj = null;
		for (int i = 0; i < temp_list.length; i++) {
			// Adds a separator only when folder_path lacks one.
			if (folder_path.endsWith(File.separator)) {
				temp_obj = new File(folder_path + temp_list[i]);
			} else {
				temp_obj = new File(folder_path + File.separator + temp_list[i]);
			}
			if (temp_obj.isFile()) {
				temp_obj.delete();
			} else if (temp_obj.isDirectory()) {
				del_all_files(folder_path + File.separator + temp_list[i]);
				del_dir(folder_path + File.separator + temp_list[i], true);
				dir_deleted = true;
			}
		}
		return dir_deleted;

	}

	/**
	 * Empties folder_path through del_all_files and, when del_file is true, then removes the
	 * folder itself; File.delete removes only empty directories, so the emptying must come first.
	 */
	private static void del_dir(String folder_path, boolean del_file) {
		try {
			del_all_files(folder_path);
			if (del_file) {
				File myFilePath = new File(folder_path);
				myFilePath.delete();
			}
		} catch (Exception e) {
		}
	}

	public static void showExitConfirmDlg(Context context) {
	}

	/**
	 * A fenOrYuan of 0 treats the input as fen and divides by 100, 1 uses it as yuan, and any
	 * other value formats 0 as "0.00". The output has exactly two decimals in the default locale,
	 * usually with grouping: "123456" with 0 gives "1,234.56" in an English locale. Null or
	 * unparsable input returns null.
	 */
	public static String transformToMoney(String moneyString, int fenOrYuan) {
		String moneyStringGet = null;
		try {
			double money = 0;
			if (fenOrYuan == 0) {
				money = Double.parseDouble(moneyString) / 100;
			} else if (fenOrYuan == 1) {
				money = Double.parseDouble(moneyString);
			}
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(2);
			moneyStringGet = format.format(money);
		} catch (Exception e) {
		}

		return moneyStringGet;
	}
	
	/**
	 * Same conversion for a double, with no exception handling; a yuanOrFen other than 0 or 1
	 * yields "0.00". For example, 5 with 0 gives "0.05".
	 */
	public static String transformToMoney(double moneyString, int yuanOrFen) {
		double money = 0;
		if (yuanOrFen == 0) {
			money = moneyString / 100;
		} else if (yuanOrFen == 1) {
			money = moneyString;
		}
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(2);
		return format.format(money);
	}
	
	public static String yuan2Fen(String money) {
		int fen;
		// The amount is scaled by 100 in decimal, so "0.29" gives "29"; it is truncated toward zero,
		// so anything below one fen is dropped: "1.239" becomes "123".
		double result = Double.parseDouble(money);
		// Null input throws NullPointerException, and unparsable text throws
		// NumberFormatException. BigDecimal.intValue keeps only the low 32 bits, so amounts above
		// 21,474,836.47 yuan wrap around.
		fen = BigDecimal.valueOf(result).movePointRight(2).intValue();
		return Integer.toString(fen);
	}

	/**
	 * Same periods as getDate, but the current time of day is kept in the result.
	 */
	public static String getDate2(int i) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"),
				Locale.CHINA);
		if (i == 0) {
			c.add(Calendar.DATE, -7);
		} else if (i == 1) {
			c.add(Calendar.MONTH, -1);
		} else {
			c.add(Calendar.MONTH, -3);
		}

		// HH is the 24-hour clock.
		return DateFormat.format("yyyy-MM-dd HH:mm:ss", c.getTime()).toString();
	}

	/**
	 * Null stays null, and an empty string stays empty without calling DesEncUtil. Other input
	 * goes to encryptDes with 0, and the result is read back from the same instance, so a fresh
	 * DesEncUtil is used for each call.
	 */
	public static String encrypt_DES(String toEncrypt) {
		String result = null;
		if (toEncrypt != null) {
			if (toEncrypt != null && toEncrypt.length() == 0) {
				result = "";
			} else {
				DesEncUtil util = new DesEncUtil();
				util.encryptDes(0, toEncrypt);
				result = util.getDesEncResult();
			}
		}
		return result;
	}

	/**
	 * Mirrors encrypt_DES using DesDecUtil; null and empty input are returned unchanged.
	 */
	public static String decrypt_DES(String toDecrypt) {
		String result = null;
		if (toDecrypt != null) {
			if (toDecrypt != null && toDecrypt.length() == 0) {
				result = "";
			} else {
				DesDecUtil util = new DesDecUtil();
				util.decryptDes(0, toDecrypt);
				result = util.getDecRes();
			}
		}
		return result;
	}

	/**
	 * Overwrites the file rather than appending and creates missing folders first; folerPath needs
	 * a trailing separator. The text is written in the platform default charset, and write errors
	 * are swallowed.
	 */
	public static void saveFile(String folerPath, String fileName, String data) {
		LogUtil.d("Utils", "save file path = ", folerPath, ",filename = ",
				fileName);
		FileWriter filewriter = null;
		try {
			File filedir = new File(folerPath);
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			File file = new File(folerPath + fileName);
			filewriter = new FileWriter(file, false);
			filewriter.write(data);
		} catch (IOException e) {
		} finally {
			try {
				if (filewriter != null)
					filewriter.close();
			} catch (IOException e) {
			}

		}
	}

	/**
	 * Returns null when the file is missing or reading fails. Line endings become "\n" and a final
	 * newline is dropped, so "a\r\nb\n" reads back as "a\nb"; an empty file gives "".
	 */
	public static String readFile(String folerPath, String fileName) {
		String res = null;
		LogUtil.d("Utils", "read file path = ", folerPath, ",filename = ",
				fileName);
		FileReader fileReader = null;
		try {
			File file = new File(folerPath + fileName);
			if (!file.exists())
				return res;

			fileReader = new FileReader(file);
			BufferedReader reader = new BufferedReader(fileReader);
			StringBuffer strBuffer = new StringBuffer();
			String lineStr;

			while ((lineStr = reader.readLine()) != null) {
				// The separator goes before every line except the first.
				if (strBuffer.length() > 0)
					strBuffer.append("\n");
				strBuffer.append(lineStr);
			}

			res = strBuffer.toString();
		} catch (FileNotFoundException e) {
			LogUtil.e("CFT", "readFile, file not found");
		} catch (IOException e) {
			LogUtil.e("CFT", "IOException");
		} finally {
			try {
				if (fileReader != null)
					fileReader.close();
			} catch (IOException e) {
			}

		}
		return res;
	}

	/**
	 * read from file raw/xxxx.xxx
	 */
	public static String readFromRawFile(Context context, int resId) {
		// Loads the whole raw resource in a single read sized by available() and decodes it as
		// UTF-8. An empty read leaves the result "", while a missing resource or an I/O error
		// leaves it null.
		String res = null;
		Resources r = context.getResources();
		if (r != null) {
			InputStream is = null;
			try {
				is = r.openRawResource(resId);

				StringBuffer strBuffer = new StringBuffer();
				byte[] buffer;

				int len = is.available();
				buffer = new byte[len];
				int readLen = is.read(buffer);
				if (readLen > 0) {
					strBuffer
							.append(EncodingUtils.getString(buffer, "UTF-8"));
				}
				if (is != null) {
					is.close();
				}
				LogUtil.d(TAG, "readFromRawFile return: \n",
						strBuffer);
				res = strBuffer.toString();
			} catch (Resources.NotFoundException | IOException e) {
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}
		}
		return res;
	}

	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, and false
	 * when the service or the list is absent.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean bRet = false;
		ConnectivityManager mManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mManager != null) {
			NetworkInfo[] info = mManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						bRet = true;
						break;
					}
				}
			}
		}
		return bRet;
	}

	public static boolean compareString(String oldStr, String newStr) {
		boolean ret = false;
		if (oldStr != null) {
			// A non-empty old value against a null or empty new value counts as greater. Otherwise
			// both are stripped of commas and compared as numbers: "1,200" against "1,150.5" gives
			// true. Equal values, unparsable text, a null old value or a null new value against an
			// empty old one give false.
			if (oldStr != null && oldStr.length() != 0
					&& (newStr == null || newStr.length() == 0)) {
				ret = true;
			} else if (newStr != null) {
				try {
					String oldTemp = oldStr.replaceAll(",", "");
					String newTemp = newStr.replaceAll(",", "");

					double oldValue = Double.parseDouble(oldTemp);
					double newValue = Double.parseDouble(newTemp);

					if (oldValue - newValue > 0) {
						ret = true;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Copies an asset to outFilePath in 1 KB chunks, replacing any existing content because
	 * FileOutputStream truncates the file. createNewFile throws unless the parent folder exists.
	 * The result is true only when the whole copy completed.
	 */
	public static boolean retrieveFileFromAssets(Context context,
			String assetsFileName, String outFilePath) {
		boolean bRet = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(assetsFileName);
			File file = new File(outFilePath);
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		return bRet;
	}

	/**
	 * Runs the chmod binary through Runtime.exec and blocks until it exits; the exit code is not
	 * checked. Runtime.exec splits the command on whitespace, so permission and path must not
	 * contain spaces.
	 */
	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			Process pr = runtime.exec(command);
			pr.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据 interfaceName 判断是否需要重新请求数据
	 */
	public static boolean isInterfaceNeedRefresh(Context context,
			String interfaceName) {
		// Compares the current version from getConfVer, as the old value, with the version cached
		// under interfaceName + "36", which defaults to "0". With a current "3" and nothing
		// cached, 3 > 0 gives true; once writeToConfigPref stores "3", the result is false until
		// the current version rises. A missing current version gives false.
		String cache_config = null;
		SharedPreferences configSharedPref = context.getSharedPreferences(
				"ConfigPref", 0);
		if (configSharedPref != null) {
			cache_config = configSharedPref.getString(interfaceName
					+ "36", "0");
		}
		return compareString(getConfVer(context, interfaceName), cache_config);
	}

	/**
	 * The application context must be a ZhbApp, or the cast throws ClassCastException. Only a
	 * JSONObject stored under KEY_LOTTERY_CONF is used, and an absent key yields null.
	 */
	public static String getConfVer(Context context, String interfaceName) {
		String confVer = null;
		// interfaceName 对应的版本号，取自 ZhbApp 以 KEY_LOTTERY_CONF 保存的配置
		Object conf = ((ZhbApp) context.getApplicationContext())
				.getData(ZhbApp.KEY_LOTTERY_CONF);
		if (conf instanceof JSONObject) {
			confVer = ((JSONObject) conf).optString(interfaceName, null);
		}
		return confVer;
	}

	/**
	 * 根据 interfaceName 判断是否需要重新请求数据
	 */
	public static boolean isInterfaceNeedRefresh(Context context,
			String interfaceName, String paramId) {
		// Appends paramId to the cache key, so each paramId keeps its own cached version, while
		// the current version is still looked up by interfaceName alone.
		String cache_config = null;
		SharedPreferences configSharedPref = context.getSharedPreferences(
				"ConfigPref", 0);
		if (configSharedPref != null) {
			cache_config = configSharedPref.getString(interfaceName + paramId
					+ "36", "0");
		}
		return compareString(getConfVer(context, interfaceName), cache_config);
	}

	/**
	 * 往 ConfigPreference 写入 interfaceName 对应的 最新的 配置文件版本号
	 */
	public static void writeToConfigPref(Context context, String interfaceName) {
		// Stores the current version under the key the two-argument isInterfaceNeedRefresh reads;
		// commit writes synchronously.
		SharedPreferences configSharedPref = context.getSharedPreferences(
				"ConfigPref", 0);
		if (configSharedPref != null) {
			SharedPreferences.Editor configEditor = configSharedPref.edit();
			configEditor.putString(interfaceName + "36",
					getConfVer(context, interfaceName));
			configEditor.commit();
		}
	}

	/**
	 * 往 ConfigPreference 写入 interfaceName 对应的 最新的 配置文件版本号
	 */
	public static void writeToConfigPref(Context context,
			String interfaceName, String paramId) {
		// The key matches the one read by the paramId overload of isInterfaceNeedRefresh.
		SharedPreferences configSharedPref = context.getSharedPreferences(
				"ConfigPref", 0);
		if (configSharedPref != null) {
			SharedPreferences.Editor configEditor = configSharedPref.edit();
			configEditor.putString(interfaceName + paramId
					+ "36",
					getConfVer(context, interfaceName));
			configEditor.commit();
		}
	}

	/**
	 * density 不大于 1 时直接返回原图，否则按 density 放大
	 */
	public static Bitmap getNormalDensityBitmap(Context context, Bitmap bmp) {
		// Density 2.0 turns 100x60 into 200x120. The casts truncate, so density 1.33 with width
		// 100 gives 133. At a density of 1.0 or below the same object is returned.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dpi = metrics.density;
		if (dpi <= 1.0f)
			return bmp;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
	
		int scaleWidth = (int) (bmpWidth * dpi);
		int scaleHeight = (int) (bmpHeight * dpi);
	
		Bitmap resizeBmp = Bitmap.createScaledBitmap(bmp, scaleWidth,
				scaleHeight, true);
		return resizeBmp;
	}

	/**
	 * 以 hdpi(1.5) 为基准按当前 density 缩放图片，在 hdpi 的手机上直接返回原图
	 */
	public static Bitmap getDensityBitmap(Context context, Bitmap bmp) {
		// Scales by density / 1.5, so it can also shrink: density 3.0 turns 100x60 into 200x120,
		// and 0.75 turns it into 50x30. 1.5 is exact in float, so the equality test matches.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dpi = metrics.density;
		if (dpi == 1.5)
			return bmp;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
	
		int scaleWidth = (int) (bmpWidth * dpi / 1.5);
		int scaleHeight = (int) (bmpHeight * dpi / 1.5);
	
		Bitmap resizeBmp = Bitmap.createScaledBitmap(bmp, scaleWidth,
				scaleHeight, true);
		return resizeBmp;
	}

	/**
	 * 校验 18 位身份证号的最后一位校验码，正确时返回 true
	 */
	public static boolean invalidateID(String idNumber) {
		// idNumber must be exactly 18 characters. A shorter string throws at charAt(17), and a
		// longer one runs past the 17 entries of tSub. A non-digit among the first 17 characters
		// throws NumberFormatException, and a lowercase 'x' never matches 'X'.
		int j;
		int i;
		int tmpInt;
	
		final int[] tSub = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		final char[] tRes = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3',
				'2' };
		char s;
	
		// Each of the first 17 digits is multiplied by the weight at the same index, and the
		// products are summed. The sum modulo 11 selects the expected check character: for
		// example, a sum of 112 gives 112 % 11 = 2 and requires tRes[2], which is 'X'.
		for (i = 0, j = 0; i < idNumber.length() - 1; i++) {
			tmpInt = Integer.parseInt(idNumber.substring(i, i + 1));
			tmpInt = tmpInt * tSub[i];
			j = j + tmpInt;
		}
		j = j % 11;
	
		s = idNumber.charAt(17);
		if (s != tRes[j])
			return false;
	
		return true;
	}

	/**
	 * Keeps records whose "isshow" is "1", keyed by "index", so iteration follows ascending index.
	 * A missing index counts as 0, and a repeated index keeps the later record. A null response or
	 * a missing "records" array gives an empty map; a non-object element stops the scan, keeping
	 * the records read before it.
	 */
	public static SortedMap<Integer, JSONObject> getAppData(JSONObject response) {

		SortedMap<Integer, JSONObject> apps = new TreeMap<Integer, JSONObject>();

		try {
			if (response != null) {
				JSONArray records = response.getJSONArray("records");
				if (records != null) {
					int len = records.length();
					for (int i = 0; i < len; i++) {
						JSONObject app = records.getJSONObject(i);
						if ("1".equals(app
								.optString("isshow"))) {
							apps.put(Integer.valueOf(app.optInt("index")), app);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apps;
	}
	
	/**
	 * Fetches and decodes the image in one blocking call; any failure, including a malformed URL
	 * or undecodable data, returns null. On Android, network access on the main thread throws
	 * NetworkOnMainThreadException, which this catch turns into null, so call this method from a
	 * worker thread.
	 */
	public static Bitmap getHttpBitmap(String url){   
		URL myFileUrl = null;   
		Bitmap bitmap = null;   
		InputStream in = null;
		try   {     
			myFileUrl = new URL(url);     
			in =  myFileUrl.openStream();
			bitmap = BitmapFactory.decodeStream(in); 
		}   catch   (Exception e)   {     
			e.printStackTrace();   
		}finally{
			try {
				if(in != null)
				   in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return   bitmap;} 
}
