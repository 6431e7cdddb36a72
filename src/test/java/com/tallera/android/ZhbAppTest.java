/*
 * Robolectric tests of the ZhbApp application. They cover its keyed data store and the tracked
 * activity list, which exit finishes before killing the process. They also cover the crash handler
 * that writes a log under the eup directory of external storage. The last test covers the monitor
 * upload handler, which forwards to the default upload and reports through callback and log.
 */
package com.tallera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.tencent.feedback.UserActionRecord;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.OnUploadFinshed;
import com.tencent.feedback.upload.UploadHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ZhbAppTest {

    private ZhbApp app;

    @Before
    public void setUp() {
        app = (ZhbApp) RuntimeEnvironment.getApplication();
        // The UserActionRecord instance and recorders are statics that outlive a test, so each
        // test starts with none.
        UserActionRecord.setInstance(null);
        UserActionRecord.setRealTimeRecorder(null);
        UserActionRecord.setRealTimeUplaodDatas(null);
    }

    @Test
    public void keepsDataByKeyAndExitFinishesAddedActivities() {
        app.setData(ZhbApp.KEY_ACCOUNT, "alice");
        assertEquals("alice", app.getData(ZhbApp.KEY_ACCOUNT));
        app.clearData();
        assertNull(app.getData(ZhbApp.KEY_ACCOUNT));

        Activity kept = Robolectric.buildActivity(Activity.class).setup().get();
        Activity removed = Robolectric.buildActivity(Activity.class).setup().get();
        app.addActivity(kept);
        app.addActivity(removed);
        // Only activities still in the list are finished by exit, which the two isFinishing checks
        // below tell apart.
        app.removeActivity(removed);
        app.exit();
        assertTrue(kept.isFinishing());
        assertFalse(removed.isFinishing());
        // exit ends by killing its own process, which Robolectric records rather than performs.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void uncaughtExceptionIsKeptOnSdcardAndPassedOn() throws Exception {
        // setExceptionUpload replaces the JVM-wide default handler, so the earlier one is put back
        // in finally for the tests that follow.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            app.setExceptionUpload();
            assertTrue(Constants.isStoreEupLogSdcard);
            // Calling the handler directly simulates a crash without throwing on a real thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        File[] logs = new File(Environment.getExternalStorageDirectory(), "eup").listFiles();
        // The one simulated crash should leave exactly one log file.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: boom"));
    }

    @Test
    public void monitorUploadForwardsToDefaultUploadAndReportsResult() {
        UserActionRecord.getInstance(app, "1.0", true, null).setEnableModule(true);
        // The final true routes the event to the real-time recorder, giving the upload one event
        // to send.
        UserActionRecord.onUserAction("pay", true, 0, 0, null, true);
        final List<String> results = new ArrayList<String>();
        UploadHandler monitor = app.createMonitorUploadHandler(app);
        monitor.doUpload(UserActionRecord.getRealTimeDatas(), new OnUploadFinshed() {
            @Override
            public void onUploadFinshed(AbstractUploadDatas.UploadDataType type, UploadResult result, String msg) {
                results.add(type + " " + result + " " + msg);
            }
        }, null);
        // The callback receives type, result and a message that counts the uploaded events, here
        // 1.
        assertEquals("[REAL_TIME SUCCESS 1 events]", results.toString());
        // A successful upload empties the real-time recorder.
        assertEquals(0, UserActionRecord.getRealTimeRecorder().size());

        // Nothing is left and no callback is given, so only the log shows this result, with 0
        // events. The first log entry belongs to the earlier upload.
        monitor.doUpload(UserActionRecord.getRealTimeDatas(), null, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("rqdupload");
        assertEquals(2, logs.size());
        assertEquals("#UploadFinished Type:REAL_TIME result:SUCCESS msg:0 events", logs.get(1).msg);
    }
}
