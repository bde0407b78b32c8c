/*
 * Shows the progress dialog on a bare FragmentActivity, sets its progress to 42, and reads the
 * progress text view, expecting 42%.
 */
package com.beldanex.fans.biz.ipvideo;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenIPVideoProcessDialogTest {

    /** The processing dialog shows the clip's progress as a percentage. */
    @Test
    public void showsProgressAsPercent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FullScreenIPVideoProcessDialog dialog = new FullScreenIPVideoProcessDialog();
        dialog.show(activity.getSupportFragmentManager(), "process");
        // show only commits a transaction. Running it now creates the dialog, so getDialog is not
        // null when the text is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        dialog.updateProgress(42);
        TextView text = dialog.getDialog().findViewById(R.id.progress_text);
        assertEquals("42%", text.getText().toString());
    }
}
