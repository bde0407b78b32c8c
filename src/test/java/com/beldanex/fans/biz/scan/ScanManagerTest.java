/*
 * Tests the timed camera-preview snapshots of ScanManager and CodeScanManager, using TextureView
 * subclasses whose getBitmap records each call. One test calls takePhoto twice and counts
 * snapshots over about 1.8 seconds of real time, idling the main looper every 25 ms. The other
 * runs one shared check on both managers, recording which thread reads the preview and that no
 * toast appeared. Each run stops its manager's timer in a finally block, so a timer on the
 * singleton cannot keep firing into later tests.
 */
package com.beldanex.fans.biz.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.TextureView;

import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.codescan.CodeScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

/** The avatar tab's timed snapshots of the camera preview (and the AR tab's, CodeScanManager). */
@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {

    @Test
    public void choosingTheAvatarTabTwiceTakesOneSnapshotPerInterval() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger snapshots = new AtomicInteger();
        // getBitmap returns null, so no image is ever produced; only the number of reads matters.
        TextureView preview = new TextureView(context) {
            @Override
            public Bitmap getBitmap() {
                snapshots.incrementAndGet();
                return null;
            }
        };
        try {
            ScanManager.INSTANCE.takePhoto(context, preview);
            // The second call for the same preview must not add another snapshot within the
            // window: the count stays at one across 72 rounds.
            ScanManager.INSTANCE.takePhoto(context, preview);
            for (int i = 0; i < 72; i++) { // 1.8 s, the UI thread running what is posted to it
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, snapshots.get());
        } finally {
            ScanManager.INSTANCE.destoryTimer();
        }
    }

    /**
     * A preview not yet available is read on the UI thread, gives nothing, and no "saved" toast
     * shows; the same for the code scan screen's AR tab.
     */
    @Test
    public void previewNotYetAvailableIsReadOnTheUiThreadAndNotReportedSaved() throws Exception {
        // The two managers run in sequence, and each stops its own timer before the next one
        // starts.
        previewIsReadOnTheUiThreadAndNotReportedSaved(ScanManager.INSTANCE::takePhoto, ScanManager.INSTANCE::destoryTimer);
        previewIsReadOnTheUiThreadAndNotReportedSaved(CodeScanManager.INSTANCE::takePhoto, CodeScanManager.INSTANCE::destoryTimer);
    }

    private static void previewIsReadOnTheUiThreadAndNotReportedSaved(
            BiConsumer<Context, TextureView> takePhoto, Runnable destroyTimer) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        // -1 means not read yet, 0 means read off the UI thread, and 1 means read on it.
        AtomicInteger onUiThread = new AtomicInteger(-1);
        TextureView preview = new TextureView(context) {
            @Override
            public Bitmap getBitmap() {
                onUiThread.set(Looper.myLooper() == Looper.getMainLooper() ? 1 : 0);
                // Falls through to the real getBitmap, which gives nothing for a preview that is
                // not yet available.
                return super.getBitmap();
            }
        };
        try {
            takePhoto.accept(context, preview);
            // Waits for the first read. The 200 ms sleep and one idle then give any toast posted
            // after that read time to run.
            LauncherLink.waitFor(() -> onUiThread.get() >= 0);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, onUiThread.get());
            // No toast at all means the empty read was not reported as saved.
            assertNull(ShadowToast.getLatestToast());
        } finally {
            destroyTimer.run();
        }
    }
}
