// Stand-in for the mPaaS multimedia SDK's image upload response: task status, public URL, result message.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;

public class APImageUploadRsp {
    private APMultimediaTaskModel taskStatus;
    private String publicUrl;
    private APImageRetMsg retmsg;

    public APMultimediaTaskModel getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(APMultimediaTaskModel taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public APImageRetMsg getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(APImageRetMsg retmsg) {
        this.retmsg = retmsg;
    }
}
