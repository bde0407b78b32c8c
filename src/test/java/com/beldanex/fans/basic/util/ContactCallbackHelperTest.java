/*
 * Follows ContactCallbackHelper.pickContact through the relay activity. Robolectric records the
 * relay's intent instead of launching it, so each test builds the relay from that intent. In the
 * first test the relay starts the system picker for a result, and the test feeds back a cancelled
 * result. In the second test the picker cannot be started at all. In both cases the callback gets
 * one null answer, the static PickerState.isPicking flag is reset and the relay finishes.
 */
package com.beldanex.fans.basic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.mobile.nebulaappproxy.inside.contact.ContactAccount;
import com.beldanex.fans.basic.PickerState;
import com.beldanex.fans.uicontroller.ContactTransparentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact pick opens the relay screen the manifest declares, which opens the system
 * picker; a cancelled pick answers null once, clears the picking flag and closes the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCallbackHelperTest {

    @Test
    public void cancelledPickAnswersNullAndClosesTheRelay() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<ContactAccount> answers = new ArrayList<>();
        ContactCallbackHelper.pickContact(caller, answers::add);

        // Robolectric keeps started intents instead of launching them, so the test takes the
        // intent here and builds the relay from it.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(ContactTransparentActivity.class.getName(), started.getComponent().getClassName());
        ContactTransparentActivity relay = Robolectric.buildActivity(ContactTransparentActivity.class, started).setup().get();
        // The relay's own start of the system picker is recorded the same way, together with its
        // request code.
        ShadowActivity.IntentForResult pick = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(3, pick.requestCode);
        assertTrue(PickerState.isPicking);

        // receiveResult finds the pending request through this intent, so the request code does
        // not have to be passed again.
        shadowOf(relay).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertFalse(PickerState.isPicking);
        assertTrue(relay.isFinishing());

        // A second answer after the first is ignored. The list stays at one entry, so the callback
        // is used only once.
        ContactCallbackHelper.onContactPicked(new ContactAccount());
        assertEquals(1, answers.size());
    }

    @Test
    public void missingPickerAnswersNullAndClosesTheRelay() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<ContactAccount> answers = new ArrayList<>();
        ContactCallbackHelper.pickContact(caller, answers::add);
        Intent started = shadowOf(caller).getNextStartedActivity();

        // With checkActivities on, startActivity throws when no activity resolves the intent. It
        // is switched on after the relay was started but before the relay starts the picker, so
        // only the picker fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ContactTransparentActivity relay = Robolectric.buildActivity(ContactTransparentActivity.class, started).setup().get();

        // The null answer arrives during the relay's setup, without any result being fed back.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertFalse(PickerState.isPicking);
        assertTrue(relay.isFinishing());
    }
}
