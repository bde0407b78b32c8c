/*
 * Takes a snapshot of the AR view's current render on a background thread, writes it as an image
 * to the given file and reports the outcome. Each outcome is posted back through view.post as
 * CaptureFailTask, CaptureSuccessTask or CaptureIoErrorTask, so the callback runs on the view's UI
 * thread.
 */
package com.netease.insightar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.callback.OnArInsightCaptureFileSavedCallback;

import java.io.File;
import java.io.IOException;

class CaptureTask implements Runnable{

    final NEArView view;

    final OnArInsightCaptureFileSavedCallback callback;

    final File file;

    CaptureTask(NEArView view, OnArInsightCaptureFileSavedCallback callback, File file) {
        this.view = view;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        Bitmap bitmap = view.getArBitmap();
        // No rendered image at this moment: report failure without touching the file.
        if (null == bitmap) {
            view.post(new CaptureFailTask(this));
            return;
        }

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            FileUtils2.saveBitmap(bitmap, file);
            // Without a context no media broadcast can be sent, so the task ends here with no
            // callback at all.
            if (null == view.getContext()) {
                return;
            }

            // The bitmap handed to the callback is re-read from the saved file, not the in-memory
            // render.
            Bitmap resultBm = FileUtils2.decodeBitmap(file.getAbsolutePath());
            Uri data = Uri.fromFile(file);
            view.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
            view.post(new CaptureSuccessTask(this, resultBm));
        } catch (final IOException e) {
            e.printStackTrace();
            if (null == view.getContext()) {
                return;
            }

            view.post(new CaptureIoErrorTask(this, e));
        }
    }
}
