/*
 * Builds FansInputBox once from an attribute set that selects the phone kind and once without
 * attributes, then checks getText and isConditionFit after each setText. For the phone kind, a
 * short number is kept but does not fit, 11 digits starting with 1 fit, and a number starting with
 * 2 is cleared to empty. The plain box keeps any text and fits.
 */
package com.beldanex.fans.uiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;

import com.beldanex.fans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone input of the login pages takes 11 digits starting with 1. */
@RunWith(RobolectricTestRunner.class)
public class FansInputBoxTest {
    @Test
    public void phoneNeedsAllDigitsAndRejectsOtherFirstDigit() {
        // The input kind is passed as the string form of TYPE_PHONE, the way a layout attribute
        // would deliver it.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fib_inputKind, String.valueOf(FansInputBox.TYPE_PHONE))
                .build();
        FansInputBox box = new FansInputBox(RuntimeEnvironment.getApplication(), attrs);

        box.setText("1381234");
        assertFalse(box.isConditionFit());
        box.setText("13812345678");
        assertEquals("13812345678", box.getText());
        assertTrue(box.isConditionFit());

        // A wrong first digit does not just fail the check: the text is cleared.
        box.setText("23812345678");
        assertEquals("", box.getText());
    }

    @Test
    public void boxBuiltInCodeTakesText() {
        // Built without attributes, the box applies no phone rules.
        FansInputBox box = new FansInputBox(RuntimeEnvironment.getApplication());

        box.setText("hello");
        assertEquals("hello", box.getText());
        assertTrue(box.isConditionFit());
    }
}
