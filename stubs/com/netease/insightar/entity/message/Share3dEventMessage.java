// Stand-in for the InsightAR SDK's 3D scene message asking to share.
package com.netease.insightar.entity.message;

import android.graphics.Bitmap;

public class Share3dEventMessage extends Base3dEventMessage {
    private int shareType;
    private String title;
    private String desc;
    private String url;
    private String logoBitmapPath;
    private String videoPath;
    private String identity;
    private Bitmap screenshot;

    public Share3dEventMessage(int type, int id) {
        super(type, id);
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogoBitmapPath() {
        return logoBitmapPath;
    }

    public void setLogoBitmapPath(String logoBitmapPath) {
        this.logoBitmapPath = logoBitmapPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public Bitmap getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(Bitmap screenshot) {
        this.screenshot = screenshot;
    }
}
