/*
 * Downloads the file named by the launching intent's "download_url" extra on a background
 * ProgressThread and, once it is complete, hands it to the system package installer. The thread
 * never touches views. It posts INIT_PROGRESS (total size and file path), DOWNLOAD_PROGRESS (bytes
 * so far) and error codes to mHandler, which runs on the main thread and calls setFileTotalSize
 * and setDownloadProgress. INIT_PROGRESS must be handled before any DOWNLOAD_PROGRESS, because it
 * sets the size unit, the total and the file path that the progress step reads. Each error shows a
 * message and, three seconds later, restarts the download through the retry button's click
 * handler, up to a fixed number of automatic attempts.
 */
package com.zenrotec.fclczh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallera.android.util.LogUtil;
import com.tallera.android.util.MD5;
import com.tallera.net.MySSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadDialogActivity extends Activity {

	/**
	 * Divisors that turn byte counts into the KB or MB values shown in the dialog.
	 */
	private static final int KILOBYTE = 1024;
	private static final int MEGABYTE = 1024 * 1024;

	protected static final int INIT_PROGRESS = 0;
	protected static final int DOWNLOAD_PROGRESS = 1;

	/**
	 * Error codes posted by the thread; each one shows a message and schedules MSG_RETRY_DOWNLOAD.
	 */
	protected static final int MSG_SOCKET_TIMEOUT = 3;
	protected static final int MSG_RETRY_DOWNLOAD = 4;
	protected static final int MSG_IO_EXCEPTION = 5;
	protected static final int MSG_SOCKET_EXCEPTION = 6;

	/**
	 * MSG_RETRY_DOWNLOAD decrements the counter before testing it, so 7 allows six automatic
	 * restarts; the seventh failure shows the final error.
	 */
	private static final int RETRY_TIMES = 7;

	protected int mRetryDownloadTimes = RETRY_TIMES;

	protected String mDownloadURL;
	protected Context mContext;
	private TextView mDowloadHint;
	private String mSizeUnitString;
	/**
	 * Both sizes are held in the display unit chosen by setFileTotalSize, not in bytes.
	 */
	private double mFileTotalSize;
	private double mDownloadedSize;
	private Button mRetryBtn;
	private Button mCancelBtn;
	protected Thread mDownloadThread;
	
	/**
	 * Set from the INIT_PROGRESS message and read when progress reaches 100%.
	 */
	protected String mFilePath;
	/**
	 * Expected digest of the finished file; when it is null the digest check is skipped.
	 */
	private String mMD5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shows the activity as a full-width dialog with no title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_dialog);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContext = this;
		

    	Intent intent = getIntent();
        if(intent!=null) {
        	mDownloadURL = intent.getStringExtra("download_url");
            mMD5 = intent.getStringExtra("md5");
        }
		mDowloadHint = (TextView) findViewById(R.id.download_hint);
		mProgress = (ProgressBar) findViewById(R.id.download_progress);
		mProgress.setMax(100);
		mProgressNumber = (TextView) findViewById(R.id.size);
		mProgressPercent = (TextView) findViewById(R.id.percent);
		mProgressPercent.setText("0%");
		
		mDownloadInfoLayout = (LinearLayout) findViewById(R.id.download_info_layout);
		mDownloadResult = (TextView) findViewById(R.id.download_result);
		mRetryBtn = (Button) findViewById(R.id.retry_btn);
		mRetryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Starts a new thread only after the previous one has set mIsPrevThreadExit in its
                // finally block, then restores the views that the error cases hid.
                if(mIsPrevThreadExit) {
                mDownloadResult.setVisibility(View.GONE);
    			mDowloadHint.setVisibility(View.VISIBLE);
    			mProgress.setVisibility(View.VISIBLE);
    			mDownloadInfoLayout.setVisibility(View.VISIBLE);
    			mDowloadHint.setText(R.string.download_getting_size);
    			mProgress.setProgress(0);
    			mProgressPercent.setText("0%");
    			mProgressNumber.setText("");

                // The old thread may still be closing its streams in finally; interrupting it
                // stops a close failure there from posting a late error.
                mDownloadThread.interrupt();
                // Cleared before the new thread starts, so a second click cannot start another
                // thread until this one ends.
                mIsPrevThreadExit = false;

                mDownloadThread = new ProgressThread(mContext,
                        mHandler, mDownloadURL);
                mDownloadThread.start();
                }
			}
		});
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The interrupt ends the read loop and stops the thread from posting error
				// messages after the activity has finished.
				mDownloadThread.interrupt();
				finish();
			}
		});
        mDownloadThread = new ProgressThread(mContext,
                mHandler, mDownloadURL);
        mDownloadThread.start();
    }

    /**
     * Totals above 1 MiB are shown in MB, all others in KB. For example, 3,145,728 bytes gives 3.0
     * MB and 500,000 bytes gives about 488.28 KB.
     */
    public void setFileTotalSize(double totalSize) {
		if (totalSize > MEGABYTE) {
			mSizeUnit = MEGABYTE;
			mSizeUnitString = "MB";
		} else {
			mSizeUnit = KILOBYTE;
			mSizeUnitString = "KB";
		}

		mFileTotalSize = totalSize / mSizeUnit;
	}

	/**
	 * Converts the byte count with the same unit as the total and redraws only when the whole
	 * percent changes. For example, 1,572,864 of 3,145,728 bytes gives 1.5/3.0, a bar at 50, the
	 * text "1.5MB/3MB" and "50%".
	 */
	public void setDownloadProgress(double currentSize) {
		mDownloadedSize = currentSize / mSizeUnit;
		double percent = mDownloadedSize / mFileTotalSize;
		if (mPrevPercent != (int) (percent * 100)) {
			mProgress.setProgress((int) (percent * 100));
			mProgressNumber.setText(mMyDecimalFormat.format(mDownloadedSize)
					+ mSizeUnitString + "/"
					+ mMyDecimalFormat.format(mFileTotalSize) + mSizeUnitString);
			mProgressPercent.setText(mPercentNumberFormat.format(percent));

			mPrevPercent = (int) (percent * 100);
		}

		// Intermediate reports are capped at the total minus one byte, so normally only the
		// thread's final report reaches 100 and starts verification.
		if (mPrevPercent == 100) {
			// Makes the file readable by other apps, because it may sit in this app's private
			// cache directory and the installer runs as a separate app.
			chmod("644", mFilePath);
			File appFile = new File(mFilePath);
            String signOfFile = MD5.getFileMD5(appFile);
            LogUtil.d("devtag", "mMD5 = ", mMD5);
            LogUtil.d("devtag", "signOfFile = ", signOfFile);
            // A mismatch counts only when an expected digest was supplied, and a null computed
            // digest counts as a mismatch. On a mismatch the dialog stays open with an error and
            // the retry button.
            if(mMD5 != null && (signOfFile == null || !signOfFile.equals(mMD5))) {
    			mDowloadHint.setVisibility(View.GONE);
    			mProgress.setVisibility(View.GONE);
    			mDownloadInfoLayout.setVisibility(View.GONE);
    			mDownloadResult.setVisibility(View.VISIBLE);
    			mDownloadResult.setText(R.string.download_error_pls_retry);
            } else {
            // ACTION_VIEW with the package-archive MIME type opens the system installer. NEW_TASK
            // starts it in its own task, and the dialog then closes.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(appFile),
                    "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
            }
		}
	}

	/**
	 * Runs the shell chmod and blocks until it exits, on the calling thread, which here is the
	 * main thread. Failures are only printed, so verification and install go ahead in any case.
	 */
	public void chmod(String pmode, String path)

	{

		try

		{

			String command = "chmod " + pmode + " " + path;

			Runtime runtime = Runtime

			.getRuntime();

			Process pr = runtime

			.exec(command);

			// Waiting here means the permission change is done before the digest is read and the
			// installer starts.
			pr.waitFor();

		}

		catch (IOException e)

		{

			e.printStackTrace();

		}

		catch (InterruptedException e)

		{

			e.printStackTrace();

		}

	}

	/**
	 * Performs one download attempt and reports through the handler only, since it must not touch
	 * views from a background thread.
	 */
	private class ProgressThread extends Thread {
		/**
		 * Times in milliseconds. A gap of more than 60 s between reads raises
		 * SocketTimeoutException, which is reported as MSG_SOCKET_TIMEOUT.
		 */
		static final int HTTP_CONNECTIONTIMEOUT = 20000;
		static final int HTTP_SOTIMEOUT = 60000;
		private HttpHost mProxy = null;
		Context mContext;
		Handler mHandler;
		String mUrl;
		int mTotalFileSize;

		/**
		 * Last-resort size, used when neither the response length nor mTotalFileSize is positive.
		 * It only scales the progress display and the space check.
		 */
		final int defaultSize = 2097452;
		/**
		 * Minimum number of bytes between progress reports. With 1 KB reads this means a report on
		 * every second read.
		 */
		final int mMinThreshold = 2 * KILOBYTE;

		/**
		 * 构造函数
		 * 

		 * @param ctx
		 *            应用上下文
		 * @param handler
		 *            目标线程的句柄
		 * @param url
		 *            要下载的url
		 */
		ProgressThread(Context ctx, Handler handler, String url) {
			mContext = ctx;
			mHandler = handler;
			mUrl = url;
		}

		/**
		 * 判断是否使用代理.
		 */
		private void detectProxy() {
			// The system default proxy is used only when Wi-Fi is not enabled with an address. An
			// IP address of 0 means enabled but not connected. If the Wi-Fi query throws, isWap
			// stays false and any proxy is used.
			String proxyHost = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();

			boolean isWap = false;
			try {
				if (mContext != null) {
					WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
					if (null != wm) {
                        isWap = wm.isWifiEnabled();
                        if(isWap && wm.getConnectionInfo().getIpAddress() == 0) {
                            isWap = false;
                        }
                    }

				}
			} catch (Exception e) {
			}
			if (!isWap) {
				if (proxyHost != null) {
					mProxy = new HttpHost(proxyHost, port);
				}
			}
		}
		
	    /**
	     * Builds a client with the timeouts and redirect following. https goes through
	     * MySSLSocketFactory's factory on port 443 and http is plain on port 80, over a
	     * single-connection manager. If building the registry throws, it falls back to a default
	     * client with the same parameters.
	     */
	    private HttpClient createHttpClient() {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					HTTP_CONNECTIONTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams,
					HTTP_SOTIMEOUT);
			HttpClientParams.setRedirecting(httpParams, true);
			DefaultHttpClient httpClient;
			try {
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("https", MySSLSocketFactory
						.getSocketFactory(), 443));
				schemeRegistry.register(new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80));
				SingleClientConnManager mgr = new SingleClientConnManager(
						httpParams, schemeRegistry);
				httpClient = new DefaultHttpClient(mgr, httpParams);
			} catch (Exception e) {
				LogUtil.d("CFT", "in http HttpClient!");
				httpClient = new DefaultHttpClient(httpParams);
			}

			return httpClient;
		}

		/**
		 * 使用http get 方式下载数据并写入文件：空间足够时写到SD卡根目录，否则写到应用缓存目录。
		 * 若无法创建同名文件，则改用 TenpayPrefix 前缀的文件名。
		 */

		@Override
		public void run() {
			HttpClient client = null;
			HttpResponse response = null;
			InputStream is = null;
			FileOutputStream fos = null;
			String filePath = "";
			// Keeps the leading slash, so "…/app.apk" gives "/app.apk". That is why the name is
			// appended straight to a directory and why substring(1) strips it for the prefixed
			// name.
			String filename = mUrl.substring(mUrl.lastIndexOf("/"));
			detectProxy();
			try {
				client = createHttpClient();

				if (mProxy != null) {
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxy);
				}

				final HttpGet get = new HttpGet(mUrl);
				get.setHeader("Accept-Encoding", "deflate");
				response = client.execute(get);
				int status = response.getStatusLine().getStatusCode();
				LogUtil.d("CFT",
						"urlDownloadToFile, status = ",
						status);
				// Both 200 and 206 are accepted. Any other status is reported as an I/O error,
				// which starts the retry cycle.
				if (status == HttpStatus.SC_OK
						|| status == HttpStatus.SC_PARTIAL_CONTENT) {
					final HttpEntity entity = response.getEntity();
					is = entity.getContent();
					if (is == null) {
						mHandler.sendEmptyMessage(MSG_IO_EXCEPTION);
					} else {
						// getContentLength returns -1 when the length is unknown, and the fallback
						// below then applies.
						int mFileSize = (int) entity.getContentLength();
						LogUtil.d("devtag", "mProxty =", mProxy);
						LogUtil.d("devtag", "mFileSize = ", mFileSize);
						if (mFileSize <= 0) {
							if (mTotalFileSize > 0) {
								mFileSize = mTotalFileSize;
							}else {
								mFileSize = defaultSize;
							}
						}
						LogUtil.d("devtag", "change mFileSize = ", mFileSize);

						// Writes to the external storage root if it has more free space than
						// mFileSize, and to the app cache directory otherwise.
						String APPDIR = isEnoughSpaceInSDcard(mFileSize) ? Environment.getExternalStorageDirectory()
								.getAbsolutePath() : getCacheDir().getAbsolutePath();

						filePath = APPDIR + filename;
                        LogUtil.d("devtag", "file path= ", filePath);
						File file = new File(filePath);

						// Removes any stale file of the same name. If that delete fails, for
						// example on a non-empty directory, createNewFile returns false and a name
						// with a fixed prefix is used instead.
						if (file.exists() || file.isDirectory()) {
							file.delete();
                        }

						if (file.createNewFile()) {
							fos = new FileOutputStream(file);
						} else {
							filePath = APPDIR + "/TenpayPrefix"
									+ filename.substring(1);
							file = new File(filePath);
							file.createNewFile();
							fos = new FileOutputStream(file);
						}

						long currentLength = 0;

						byte[] buffer = new byte[KILOBYTE];
						// The handler processes messages in order, so this size and path are set
						// before any progress report is handled.
						Message msg = Message.obtain(mHandler,INIT_PROGRESS, mFileSize, -1);
						msg.obj = filePath;
						mHandler.sendMessage(msg);
						int oldProgress = 0;
						// Ends on interrupt or at the end of the stream; a read of 0 bytes is also
						// treated as the end.
						while (!this.isInterrupted()) {
							final int bytesRead = is.read(buffer);
							if (bytesRead <= 0) {
								break;
							}
							fos.write(buffer, 0, bytesRead);
							currentLength += bytesRead;
							int currentProgress = (int) currentLength;
							if ((currentProgress - oldProgress) >= mMinThreshold) {
								// only the end of the stream below reports 100%, which starts the install
								msg = Message.obtain(mHandler, DOWNLOAD_PROGRESS,
										Math.min(currentProgress, mFileSize - 1), -1);
								mHandler.sendMessage(msg);
								oldProgress = currentProgress;
							}
						}
						// An interrupted thread posts nothing. A body shorter than the declared
						// Content-Length is reported as an error. Otherwise the final report sends
						// exactly mFileSize, which gives 100%. With an unknown length (-1) the
						// body is never treated as short.
						if (!this.isInterrupted()) {
							if (entity.getContentLength() > currentLength) {
								mHandler.sendEmptyMessage(MSG_IO_EXCEPTION);
							} else {
								msg = Message.obtain(mHandler, DOWNLOAD_PROGRESS,
										mFileSize, -1);
								mHandler.sendMessage(msg);
							}
						}
					}
				} else {
					mHandler.sendEmptyMessage(MSG_IO_EXCEPTION);
				}
			} 
			catch (ClientProtocolException e) {
				if (!this.isInterrupted()) {
					mHandler.sendEmptyMessage(MSG_SOCKET_EXCEPTION);
				}
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				if (!this.isInterrupted()) {
					mHandler.sendEmptyMessage(MSG_SOCKET_TIMEOUT);
				}
				e.printStackTrace();
			} catch (SocketException e) {
				if (!this.isInterrupted()) {
					mHandler.sendEmptyMessage(MSG_SOCKET_EXCEPTION);
				}
				e.printStackTrace();
			} catch (IOException e) {
				if (!this.isInterrupted()) {
					mHandler.sendEmptyMessage(MSG_IO_EXCEPTION);
				}
				e.printStackTrace();
			} finally {
                // Set first in finally so the retry button works again, even though stream closing
                // has not finished yet.
                mIsPrevThreadExit = true;
				if (client != null) {
					// Releases the single connection held by the connection manager.
					client.getConnectionManager().shutdown();
				}
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					if (!this.isInterrupted()) {
						mHandler.sendEmptyMessage(MSG_IO_EXCEPTION);
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed, so only the cancel button closes the dialog and stops the
		// thread.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Returns true only when external storage is mounted and its free space is strictly greater
     * than needBytes. The product is taken as a long, because for example 1,000,000 blocks × 4096
     * bytes exceeds the int range. StatFs failures return false, which selects the cache
     * directory.
     */
    public boolean isEnoughSpaceInSDcard(long needBytes) {
		boolean ret = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String rd = Environment.getExternalStorageDirectory().getAbsolutePath();

			try {
				StatFs stats = new StatFs(rd);
				int availableBlocks = stats.getAvailableBlocks();
				int blockSize = stats.getBlockSize();
				if ((availableBlocks * (long)blockSize) > needBytes) {
					ret = true;
				}
			} catch (RuntimeException e) {
			}
		}
		return ret;
	}
    
    private ProgressBar mProgress;
	private TextView mProgressNumber;
	private TextView mProgressPercent;
	private LinearLayout mDownloadInfoLayout;
	private TextView mDownloadResult;

	/**
	 * Kilobytes until INIT_PROGRESS calls setFileTotalSize.
	 */
	private int mSizeUnit = KILOBYTE;
	/**
	 * Last whole percent drawn; starting at 0 means reports below 1% do not redraw.
	 */
	private int mPrevPercent = 0;
	private final NumberFormat mPercentNumberFormat = NumberFormat
			.getPercentInstance();

	/**
	 * Up to two decimals, for example 1.5 gives "1.5" and 3.0 gives "3".
	 */
	private final DecimalFormat mMyDecimalFormat = new DecimalFormat("###.##");

    /**
     * Set true by each thread's finally block and set false by the retry handler before it starts
     * a thread.
     */
    boolean mIsPrevThreadExit = true;
	/**
	 * Created while the activity is being built on the main thread, so it is bound to the main
	 * looper and may update views.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 初始化下载进度条
			case INIT_PROGRESS: {
				final int totalSize = msg.arg1;
				setFileTotalSize(totalSize);
				if (msg.obj != null) {
					mFilePath = (String) msg.obj;
				}
				mDowloadHint.setText(R.string.download_downloading);
			}
				break;
			case DOWNLOAD_PROGRESS:
				final int progresssSize = msg.arg1;
				setDownloadProgress(progresssSize);
				break;
			case MSG_SOCKET_TIMEOUT:
				mDownloadInfoLayout.setVisibility(View.GONE);
				mDownloadResult.setVisibility(View.VISIBLE);
				mDownloadResult.setText(R.string.download_socket_timeout);

				// Waits three seconds before the automatic retry.
				mHandler.sendEmptyMessageDelayed(MSG_RETRY_DOWNLOAD, 3000);
				break;
			case MSG_IO_EXCEPTION:
				mDownloadInfoLayout.setVisibility(View.GONE);
				mDownloadResult.setVisibility(View.VISIBLE);
				mDownloadResult.setText(R.string.download_default_error);

				mHandler.sendEmptyMessageDelayed(MSG_RETRY_DOWNLOAD, 3000);
				break;
			case MSG_SOCKET_EXCEPTION:
				mDownloadInfoLayout.setVisibility(View.GONE);
				mDownloadResult.setVisibility(View.VISIBLE);
				mDownloadResult.setText(R.string.download_socket_exception);

				mHandler.sendEmptyMessageDelayed(MSG_RETRY_DOWNLOAD, 3000);
				break;
			case MSG_RETRY_DOWNLOAD:
				mRetryDownloadTimes--;
				if (mRetryDownloadTimes > 0) {
					mDowloadHint.setText(R.string.download_getting_size);
					// Goes through the retry click handler, so the restart happens only if the
					// failed thread has already reached its finally block.
					mRetryBtn.performClick();
				} else {
					mDowloadHint.setVisibility(View.GONE);
					mProgress.setVisibility(View.GONE);
					mDownloadInfoLayout.setVisibility(View.GONE);
					mDownloadResult.setVisibility(View.VISIBLE);
					mDownloadResult.setText(R.string.download_error_pls_retry);
					// Resets the counter so a later manual retry gets the full number of automatic
					// retries again.
					mRetryDownloadTimes = RETRY_TIMES;
				}
				break;
			default:
				break;
			}
		}
	};
}
