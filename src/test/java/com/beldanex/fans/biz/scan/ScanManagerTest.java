package com.beldanex.fans.biz.scan;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** The avatar tab's timed snapshots of the camera preview. */
@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {

    @Test
    public void choosingTheAvatarTabTwiceTakesOneSnapshotPerInterval() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger snapshots = new AtomicInteger();
        TextureView preview = new TextureView(context) {
            @Override
            public Bitmap getBitmap() {
                snapshots.incrementAndGet();
                return null;
            }
        };
        try {
            ScanManager.INSTANCE.takePhoto(context, preview);
            ScanManager.INSTANCE.takePhoto(context, preview);
            Thread.sleep(1800);
            assertEquals(1, snapshots.get());
        } finally {
            ScanManager.INSTANCE.destoryTimer();
        }
    }
}
