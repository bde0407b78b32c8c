/*
 * Reports a failed capture by passing a fixed error message to the capture's callback, once posted
 * to the view.
 */
package com.netease.insightar;

class CaptureFailTask implements Runnable{

    final CaptureTask captureTask;

    CaptureFailTask(CaptureTask captureTask) {
        this.captureTask = captureTask;
    }

    @Override
    public void run() {
        String errorMsg = "ar image capture fail";
        captureTask.callback.onCaptureError(errorMsg);
    }
}
