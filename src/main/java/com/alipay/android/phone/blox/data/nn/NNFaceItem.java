/*
 * Holds one tracked face's results as float arrays plus an optional Bitmap. The constructor fills
 * every array at once, and setObjectData attaches the image as a separate later step.
 */
package com.alipay.android.phone.blox.data.nn;

import android.graphics.Bitmap;

import com.alipay.android.phone.blox.framework.InvokeByNative;

public class NNFaceItem {
    /**
     * Identifies the face this item belongs to; the value is passed in by the caller and never
     * checked here.
     */
    public int trackId;
    public float[] facePose;    //姿态角度
    public float[] faceRect;    //2D人脸框
    public float[] rotAngle;    //人脸旋转角度
    public float[] faceKeyPointsNormRaw;    //人脸原图坐标的关键点
    public float[] faceKeyPointsHeadNorm;   //人脸头部坐标的关键点
    public float[] facePointsVisibility;   //关键点的可见性
    public float[] faceExpPoints;       //人脸的表情系数
    public float[] objectSize;          //目标的大小
    public float[] objectCenterPoint;   //目标的中心点
    public Bitmap objectData;        //目标Bitmap，单独设置

    @InvokeByNative
    public NNFaceItem(int trackId, float[] facePose, float[] faceRect, float[] rotAngle, float[] faceKeyPointsNormRaw,
                      float[] faceKeyPointsHeadNorm, float[] facePointsVisibility,
                      float[] faceExpPoints, float[] objectSize, float[] objectCenterPoint) {
        // Arrays are kept by reference, not copied, so later changes to the caller's arrays show
        // through this object.
        this.trackId = trackId;
        this.facePose = facePose;
        this.faceRect = faceRect;
        this.rotAngle = rotAngle;
        this.faceKeyPointsNormRaw = faceKeyPointsNormRaw;
        this.faceKeyPointsHeadNorm = faceKeyPointsHeadNorm;
        this.facePointsVisibility = facePointsVisibility;
        this.faceExpPoints = faceExpPoints;
        this.objectSize = objectSize;
        this.objectCenterPoint = objectCenterPoint;
    }

    @InvokeByNative
    public void setObjectData(Object data) {
        // A null or non-Bitmap argument is ignored, so objectData keeps its previous value, which
        // is null until a Bitmap is set.
        if (data instanceof Bitmap) {
            objectData = (Bitmap) data;
        }
    }

}
