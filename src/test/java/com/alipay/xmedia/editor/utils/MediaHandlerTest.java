/*
 * Releases a MediaHandler, then obtains and sends a message, which must be dropped and never reach
 * handleMessage.
 */
package com.alipay.xmedia.editor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaHandlerTest {

    @Test
    public void messageObtainedAfterReleaseIsDroppedLikeOtherSends() {
        MediaHandler handler = new MediaHandler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                fail("a released handler got " + msg);
            }
        };
        handler.release();
        Message msg = handler.obtainMessage(1, "frame");
        handler.sendMessage(msg);
        // Drains the main looper, so any delivery would call handleMessage and fail the test.
        shadowOf(Looper.getMainLooper()).idle();
        // The obj field is intact, so the message was never delivered and recycled.
        assertEquals("frame", msg.obj);
    }
}
