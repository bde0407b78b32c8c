// Stand-in for the xmedia capture SDK's CameraParam: how to open the camera (sizes, focus
// mode, facing) and the SurfaceTexture that receives the preview.
package com.alipay.xmedia.capture.api.video.bean;

import android.graphics.SurfaceTexture;

public class CameraParam {
    public Size previewSize;
    public Size pictureSize;
    public String focusMode;
    public int facing;
    public SurfaceTexture surfaceTexture;

    public static Builder newIns() {
        return new Builder();
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public static class Builder {
        private final CameraParam param = new CameraParam();

        public Builder previewSize(Size size) {
            param.previewSize = size;
            return this;
        }

        public Builder pictureSize(Size size) {
            param.pictureSize = size;
            return this;
        }

        public Builder focusMode(String mode) {
            param.focusMode = mode;
            return this;
        }

        public Builder facing(int facing) {
            param.facing = facing;
            return this;
        }

        public CameraParam build() {
            return param;
        }
    }
}
