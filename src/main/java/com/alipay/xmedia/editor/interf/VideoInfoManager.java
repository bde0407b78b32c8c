/*
 * Defines the contract for a media probe: setDataSource names the source that getVideoInfo and
 * both getVideoFrame variants read from, and release ends its use. adjustThumbnailReqParameters
 * builds on getVideoInfo to fit a thumbnail request into the displayed frame size.
 */
package com.alipay.xmedia.editor.interf;

import android.graphics.Bitmap;

import com.alipay.xmedia.editor.common.APMVideoThumbnailParam;
import com.alipay.xmedia.editor.common.VideoFrameResult;
import com.alipay.xmedia.editor.common.VideoInfo;

public abstract class VideoInfoManager {
    public abstract void setDataSource(String path);
    public abstract VideoInfo getVideoInfo();
    public abstract Bitmap getVideoFrame(String thumbFileName,int dimen);

    public abstract VideoFrameResult getVideoFrame(APMVideoThumbnailParam req);

    // 根据视频宽高纠正裁剪参数
    public APMVideoThumbnailParam adjustThumbnailReqParameters(APMVideoThumbnailParam req) {
        // req is edited in place and the same object is returned; it comes back untouched when no
        // info or a zero dimension is known.
        VideoInfo videoInfo = getVideoInfo();
        if(videoInfo == null){
            return req;
        }
        int videoWidth = videoInfo.width, videoHeight = videoInfo.height;
        int degree = videoInfo.rotation;
        // A rotation of 90 or 270 swaps the displayed width and height, so a 1920x1080 stream with
        // rotation 90 is compared as 1080x1920.
        if (degree == 90 || degree == 270) {
            videoWidth = videoInfo.height;
            videoHeight = videoInfo.width;
        }

        if(videoWidth == 0 || videoHeight == 0) {
            return req;
        }

        int targetWidth = req.targetWidth, targetHeight = req.targetHeight;
        if(targetHeight > videoHeight || targetWidth > videoWidth) {
            double scaleW = targetWidth * 1d / videoWidth;
            double scaleH = targetHeight * 1d / videoHeight;
            // 如果同时缩放，则缩放倍率小的应该放大，而另一个则需要裁剪效果
            if(scaleW > scaleH) {
                req.targetWidth = videoWidth;
                req.targetHeight = (int)(targetHeight / scaleW);
            } else {
                req.targetWidth = (int)(targetWidth / scaleH);
                req.targetHeight = videoHeight;
            }
        }
        // Each side is rounded down to an even number, for example 721 to 720, even when no
        // scaling happened.
        req.targetWidth = req.targetWidth / 2 * 2;
        req.targetHeight = req.targetHeight / 2 * 2;

        return req;
    }

    public abstract void release();
}
