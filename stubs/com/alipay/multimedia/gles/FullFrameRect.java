// Stand-in for the multimedia GL helper FullFrameRect (GL engine not rebuilt): a full-frame blit
// that uploads no texture (id 0) and draws nothing.
package com.alipay.multimedia.gles;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class FullFrameRect {
    public int createImageTexture(Bitmap bitmap, GL10 gl) {
        return 0;
    }

    public void drawFrame(int textureId, float[] texMatrix, float[] mvpMatrix) {
    }

    public void drawCroppedFrame(int textureId, float[] texMatrix, int videoWidth, int videoHeight,
            int displayWidth, int displayHeight) {
    }

    public void freeImageTexture(int textureId) {
    }

    public void release(boolean doEglCleanup) {
    }
}
