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

@RunWith(RobolectricTestRunner.class)
public class StandardV2ShareDialogTest {

    /** The cover fails to load and the user closes the dialog before its 800 ms error close comes due. */
    @Test
    public void closingBeforeTheCoverErrorIsDueLeavesTheClosedDialogAlone() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareModel model = new ShareModel();
        model.imageUrl = "/no/such/cover.png";
        StandardV2ShareDialog dialog = new FansDialog.FansDialogBuilder<StandardV2ShareDialog>(StandardV2ShareDialog.class, activity).build();
        dialog.setShareModel(model).show();
        // A few frames: the dialog shows and the failed cover is answered (idleFor would run on to the 800 ms).
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(dialog.isAdded());
    }
}
