// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// crash capture. It becomes the default uncaught-exception handler, keeps each crash as a log
// (also as a file under eup/ on external storage when Constants.isStoreEupLogSdcard) and passes
// the crash on to the app's handler.
package com.tencent.feedback.eup;

import android.os.Environment;

import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.ELog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUpload {

    private static Thread.UncaughtExceptionHandler yourHandler;

    private static final Thread.UncaughtExceptionHandler eupHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            StringWriter log = new StringWriter();
            log.append("thread: ").append(t.getName()).append('\n');
            e.printStackTrace(new PrintWriter(log));
            ELog.error("crash " + log);
            if (Constants.isStoreEupLogSdcard) {
                File dir = new File(Environment.getExternalStorageDirectory(), "eup");
                dir.mkdirs();
                try (FileWriter out = new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt"))) {
                    out.write(log.toString());
                } catch (IOException io) {
                    ELog.error("crash log not stored: " + io);
                }
            }
            if (yourHandler != null) {
                yourHandler.uncaughtException(t, e);
            }
        }
    };

    public static synchronized void setDefaultEUP(boolean open) {
        if (open) {
            Thread.setDefaultUncaughtExceptionHandler(eupHandler);
        }
    }

    public static synchronized void setYourUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        yourHandler = handler;
    }
}
