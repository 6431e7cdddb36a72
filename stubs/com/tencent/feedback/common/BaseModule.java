// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the base of an SDK module: its context, switches, upload handler and life-cycle hooks.
package com.tencent.feedback.common;

import android.content.Context;

import com.tencent.feedback.common.strategy.UploadStrategyBean;
import com.tencent.feedback.upload.UploadHandler;

public abstract class BaseModule {

    protected Context mContext;
    private boolean enableModule;
    /** Whether recording waits for the server's query; the stand-in never waits. */
    private final boolean startAfterQuery = false;
    private boolean queryFinish = false;
    private UploadHandler uploadHandler;

    protected BaseModule(Context context, String appVersion, boolean enableModule,
                         UploadHandler uploadHandler) {
        this.mContext = context;
        this.enableModule = enableModule;
        this.uploadHandler = uploadHandler;
    }

    public Context getmContext() {
        return mContext;
    }

    public synchronized boolean isEnableModule() {
        return enableModule;
    }

    public synchronized void setEnableModule(boolean isEnable) {
        enableModule = isEnable;
    }

    public boolean isStartAfterQuery() {
        return startAfterQuery;
    }

    public synchronized boolean isQueryFinish() {
        return queryFinish;
    }

    public synchronized void setQueryFinish(boolean queryFinish) {
        this.queryFinish = queryFinish;
    }

    public synchronized UploadHandler getUploadHandler() {
        return uploadHandler;
    }

    public synchronized void setUploadHandler(UploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public void closeSDKModule() {
        setEnableModule(false);
    }

    public void onUploadStrategyChange(UploadStrategyBean bean) {
    }

    public void onInitByQuery() {
    }

    public void onLocalVersionChanged(String oldVersion, String newVersion) {
    }

    public void onAppLauched(Context context) {
    }

    public void onAppExited(Context context) {
    }
}
