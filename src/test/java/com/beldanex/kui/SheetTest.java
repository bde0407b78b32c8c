/*
 * Drives one sheet through show, two half-to-full requests and close, and records only the close
 * and expand-to-full callbacks, in order. The second request returns false, and the list holds a
 * single full event, so an already expanded sheet reports no second expansion.
 */
package com.beldanex.kui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The bottom sheet opens over the activity at half height and expands to full once. */
@RunWith(RobolectricTestRunner.class)
public class SheetTest {
    @Test
    public void halfSheetExpandsOnceThenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        Sheet sheet = new Sheet(activity).initSheet(activity, "space");
        // The slide and state callbacks stay empty because the test checks only close and expand
        // events.
        sheet.setListener(new Sheet.SheetListener() {
            @Override public void onClose() { events.add("close"); }
            @Override public void onExpandedToFull() { events.add("full"); }
            @Override public void onSlide(int slideOffset) { }
            @Override public void onStateChanged(int state) { }
        });
        sheet.setContentView(new TextView(activity));

        sheet.show(400);
        assertTrue(sheet.isShowing());
        assertTrue(sheet.showFromHalfToFull());
        assertFalse(sheet.showFromHalfToFull());
        // close must fire onClose after the earlier full event, giving the order full then close.
        sheet.close();
        assertEquals(List.of("full", "close"), events);
    }
}
