/*
 * Builds the ornament guide dialog through FansDialog.Builder with the tag and name the gallery
 * tab passes, and shows it on a Robolectric activity. It then checks that a title set before
 * showing reaches the title view, and that tapping the confirm view calls the listener exactly
 * once.
 */
package com.beldanex.fans.uiwidget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ornament guide, built as the gallery tab builds it, shows its texts and hands the confirm tap on. */
@RunWith(RobolectricTestRunner.class)
public class GalleryOrnamentGuideDialogTest {
    @Test
    public void showsTitleAndConfirmReachesListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryOrnamentGuideDialog dialog = (GalleryOrnamentGuideDialog) new FansDialog.Builder(GalleryOrnamentGuideDialog.class, activity)
                .tag("showGalleryGuideDialog")
                .name("showGalleryGuideDialog")
                .build();
        dialog.title = "Decorate your gallery";
        List<String> taps = new ArrayList<>();
        dialog.setConfirmListener(v -> taps.add("confirm")).show();
        // Idling the main looper runs the pending fragment transaction, so the dialog and its
        // views exist before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Decorate your gallery", dialog.titleView.getText().toString());
        dialog.confirmView.performClick();
        assertEquals(List.of("confirm"), taps);
    }
}
