/*
 * Runs the same close-early check on each of three share dialog types. Each dialog is built on a
 * fresh activity, given a share model whose cover path does not exist, and shown. It is then
 * dismissed after ten main-looper tasks, before the looper is advanced 800 ms. Once the clock
 * passes the delayed error close, the dialog must still not be added.
 */
package com.beldanex.fans.foundation.share.dialog;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.foundation.share.ShareModel;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The cover fails to load and the user closes the dialog before its 800 ms error close comes due. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogCoverTest {

    @Test
    public void closingBeforeTheCoverErrorIsDueLeavesTheClosedDialogAlone() {
        StandardV2ShareDialog v2 = build(StandardV2ShareDialog.class);
        v2.setShareModel(missingCover()).show();
        closeBeforeTheErrorIsDue(v2);
        StandardV1ShareDialog v1 = build(StandardV1ShareDialog.class);
        v1.setShareModel(missingCover()).show();
        closeBeforeTheErrorIsDue(v1);
        FullscreenShareDialog fullscreen = build(FullscreenShareDialog.class);
        fullscreen.setShareModel(missingCover()).show();
        closeBeforeTheErrorIsDue(fullscreen);
    }

    private static <T extends FansDialog> T build(Class<T> type) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each dialog gets its own activity, so the three checks share no fragment manager.
        return new FansDialog.FansDialogBuilder<T>(type, activity).build();
    }

    private static ShareModel missingCover() {
        ShareModel model = new ShareModel();
        model.imageUrl = "/no/such/cover.png";
        return model;
    }

    private static void closeBeforeTheErrorIsDue(FansDialog dialog) {
        // A few frames: the dialog shows and the failed cover is answered (idleFor would run on to the 800 ms).
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        dialog.dismiss();
        // Moving the clock 800 ms runs the error close the failed cover scheduled, after the
        // dismiss has already happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(dialog.isAdded());
    }
}
