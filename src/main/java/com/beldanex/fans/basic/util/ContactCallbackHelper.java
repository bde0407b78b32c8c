/*
 * Relays one pick of the system contact picker. pickContact keeps the caller's listener and starts
 * ContactTransparentActivity, which opens the picker; the activity reports the outcome through
 * onContactPicked: null for a cancelled pick, an empty ContactAccount when the pick could not be
 * read, else the picked name and number. Each listener hears one outcome; a new pick replaces a
 * listener that has not heard one yet.
 */
package com.beldanex.fans.basic.util;

import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.nebulaappproxy.inside.contact.ContactAccount;
import com.beldanex.fans.uicontroller.ContactTransparentActivity;

public class ContactCallbackHelper {

    public interface ContactListener {
        void onContactPicked(ContactAccount account);
    }

    private static ContactListener listener;

    public static void pickContact(Context context, ContactListener contactListener) {
        listener = contactListener;
        Intent intent = new Intent(context, ContactTransparentActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void onContactPicked(ContactAccount account) {
        ContactListener current = listener;
        listener = null;
        if (current != null) {
            current.onContactPicked(account);
        }
    }
}
