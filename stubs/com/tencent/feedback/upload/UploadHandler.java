// Stand-in for part of Tencent's feedback SDK (com.tencent.feedback), which no registry serves:
// what uploads a module's data.
package com.tencent.feedback.upload;

public interface UploadHandler {

    void doUpload(AbstractUploadDatas uploadDatas, OnUploadFinshed callback, Object extra);
}
