// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// the callback of an upload.
package com.tencent.feedback.upload;

public interface OnUploadFinshed {

    enum UploadResult {
        SUCCESS, FAILED
    }

    void onUploadFinshed(AbstractUploadDatas.UploadDataType uploadDataType,
                         UploadResult uploadResult, String msg);
}
