/*
 * Reports an I/O failure during capture by passing the exception's message to the capture task's
 * callback when run on the view.
 */
package com.netease.insightar;

import java.io.IOException;

class CaptureIoErrorTask implements Runnable{

    final CaptureTask captureTask;

    final IOException exception;

    CaptureIoErrorTask(CaptureTask captureTask, IOException e) {
        this.captureTask = captureTask;
        this.exception = e;
    }

    @Override
    public void run() {
        // fillInStackTrace returns this same exception, so the message passed is the one it was
        // thrown with, and may be null.
        captureTask.callback.onCaptureError(exception.fillInStackTrace().getMessage());
    }
}
