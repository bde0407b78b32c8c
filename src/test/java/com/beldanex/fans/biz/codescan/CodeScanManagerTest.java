package com.beldanex.fans.biz.codescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.TextureView;

import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.basic.util.BaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** The code scan screen's AR tab: timed snapshots of the camera preview. */
@RunWith(RobolectricTestRunner.class)
public class CodeScanManagerTest {

    /** A preview not yet available is read on the UI thread, gives nothing, and no "saved" toast shows. */
    @Test
    public void previewNotYetAvailableIsReadOnTheUiThreadAndNotReportedSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        AtomicInteger onUiThread = new AtomicInteger(-1);
        TextureView preview = new TextureView(context) {
            @Override
            public Bitmap getBitmap() {
                onUiThread.set(Looper.myLooper() == Looper.getMainLooper() ? 1 : 0);
                return super.getBitmap();
            }
        };
        try {
            CodeScanManager.INSTANCE.takePhoto(context, preview);
            LauncherLink.waitFor(() -> onUiThread.get() >= 0);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, onUiThread.get());
            assertNull(ShadowToast.getLatestToast());
        } finally {
            CodeScanManager.INSTANCE.destoryTimer();
        }
    }
}
