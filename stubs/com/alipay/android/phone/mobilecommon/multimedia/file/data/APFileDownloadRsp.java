// Stand-in for the mPaaS multimedia SDK's download answer: a return code (0 = done), a message and the request.
package com.alipay.android.phone.mobilecommon.multimedia.file.data;

public class APFileDownloadRsp {
    private final int retCode;
    private final String msg;
    private final APFileReq fileReq;

    public APFileDownloadRsp(int retCode, String msg, APFileReq fileReq) {
        this.retCode = retCode;
        this.msg = msg;
        this.fileReq = fileReq;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getMsg() {
        return msg;
    }

    public APFileReq getFileReq() {
        return fileReq;
    }
}
