/*
 * Delivers a finished capture: hands the saved file's absolute path and the decoded bitmap to the
 * capture task's callback.
 */
package com.netease.insightar;

import android.graphics.Bitmap;

class CaptureSuccessTask implements Runnable {

    final CaptureTask captureTask;

    final Bitmap bitmap;

    CaptureSuccessTask(CaptureTask captureTask, Bitmap bitmap) {
        this.captureTask = captureTask;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        captureTask.callback.onCaptureFinish(captureTask.file.getAbsolutePath(), bitmap);
    }
}
