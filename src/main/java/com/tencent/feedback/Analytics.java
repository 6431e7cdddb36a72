/*
 * Public subclass of UserActionRecord that adds nothing. Its protected constructor passes every
 * argument straight to the superclass, so only subclasses or package code can create one.
 */
package com.tencent.feedback;

import android.content.Context;

import com.tencent.feedback.upload.UploadHandler;

/**
 * The entry point that apps call; everything it offers is UserActionRecord's.
 */
public class Analytics extends UserActionRecord {

    protected Analytics(Context context, String appVersion,
                        boolean enableUserEventRecord, UploadHandler uploadHandler) {
        super(context, appVersion, enableUserEventRecord, uploadHandler);
    }
}
