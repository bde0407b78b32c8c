// Stand-in for the InsightAR native engine's camera input: it keeps what a camera feed hands it (the open
// camera's size, format, field of view and orientation, the latest preview frame, the last error); nothing tracks on it.
package com.netease.insightar.ar;

import java.nio.ByteBuffer;

public class CameraFrameReceiver {
    public boolean opened;
    public float fovX;
    public int width;
    public int height;
    public int format;
    public int orientation;
    public int errorCode;
    public int frameCount;
    public double frameTime;
    private Image latestFrame;

    public synchronized void onCameraOpened(float fovX, int width, int height, int format, int orientation) {
        this.opened = true;
        this.fovX = fovX;
        this.width = width;
        this.height = height;
        this.format = format;
        this.orientation = orientation;
    }

    public synchronized void onFrame(byte[] data, double timestamp) {
        // The feed reuses its buffer for the next frame, so the engine keeps a copy.
        latestFrame = new Image(ByteBuffer.wrap(data.clone()));
        frameTime = timestamp;
        frameCount++;
    }

    public synchronized void onCameraError(int code) {
        errorCode = code;
    }

    public synchronized void onCameraDisconnected() {
        opened = false;
    }

    public synchronized Image getLatestFrame() {
        return latestFrame;
    }
}
