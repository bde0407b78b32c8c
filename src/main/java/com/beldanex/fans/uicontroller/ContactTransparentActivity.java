/*
 * Activity that exists only to launch the system phone-contact picker and pass its result to
 * ContactCallbackHelper. onCreate locks portrait orientation and starts the picker at once with
 * request code 3. onActivityResult finishes the activity, then either reports null for a cancelled
 * pick or resolves the returned URI into a ContactAccount. PickerState.isPicking is set while the
 * picker is open and cleared both on result and on destroy.
 */
package com.beldanex.fans.uicontroller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.mobile.nebulaappproxy.inside.contact.ContactAccount;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.PickerState;
import com.beldanex.fans.basic.container.activity.BaseActivity;
import com.beldanex.fans.basic.util.ContactCallbackHelper;

/**
 * @Description : contact select transparent page
 */
public class ContactTransparentActivity extends BaseActivity {

    /**
     * Patch redirect checked at the top of each method; when it reports support, the method body
     * is skipped entirely.
     */
    public static ChangeQuickRedirect 支Asm;

    @Override
    public int getLayoutResId() {
        return R.layout.transparent_layout;
    }


    public final void startContactPicker() {
        if (支Asm != null && PatchProxy.proxy(new Object[0], this, 支Asm, false, "10092", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // The flag is raised before the launch, so it is already set when the picker comes to
            // the foreground.
            PickerState.isPicking = true;
            // Request code 3 must match the check in onActivityResult, or a successful pick
            // produces no callback.
            startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 3);
        } catch (Exception unused) {
            PickerState.isPicking = false;
            finish();
            ContactCallbackHelper.onContactPicked(null);
        }
    }

    /**
     * Reads only the first row: the number from data1 and the name from display_name. The account
     * keeps its defaults unless the number is non-null. onContactPicked is called once, including
     * for a null uri, a null cursor or an empty cursor.
     */
    public final void handleContactResult(Uri uri) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{uri}, this, 支Asm, false, "10095", new Class[]{Uri.class}, Void.TYPE).isSupported) {
            ContactAccount contactAccount = new ContactAccount();
            if (uri != null) {
                Cursor cursor = getContentResolver().query(uri, new String[]{"data1", "display_name"}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
                            String name = cursor.getString(cursor.getColumnIndex("display_name"));
                            if (phoneNumber != null) {
                                contactAccount.name = name;
                                contactAccount.phoneNumber = phoneNumber;
                            }
                        }
                        cursor.close();
                    } catch (Throwable th) {
                        new StringBuilder("processSystemContactCallback ").append(uri);
                        cursor.close();
                    }
                }
            }
            ContactCallbackHelper.onContactPicked(contactAccount);
        }
    }

    /**
     * Result code -1 is RESULT_OK, and any other result reports null. A failure while reading an
     * OK result reports an empty ContactAccount, so listeners can tell a cancel from a failed
     * read. An OK result with another request code reports nothing.
     */
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data}, this, 支Asm, false, "10093", new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            PickerState.isPicking = false;
            super.onActivityResult(requestCode, resultCode, data);
            // finish runs before any callback, so the activity is already closing when listeners
            // react.
            finish();
            if (resultCode != RESULT_OK) {
                ContactCallbackHelper.onContactPicked(null);
            } else if (requestCode == 3) {
                try {
                    handleContactResult(data.getData());
                } catch (SecurityException unused) {
                    ContactCallbackHelper.onContactPicked(new ContactAccount());
                } catch (Exception unused2) {
                    ContactCallbackHelper.onContactPicked(new ContactAccount());
                }
            }
        }
    }

    @Override 
    public void onCreate(Bundle bundle) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{bundle}, this, 支Asm, false, "10090", new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            super.onCreate(bundle);
            try {
                // 1 is portrait. A failure to lock orientation is printed and ignored, so the
                // picker still opens.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new StringBuilder("onCreate: ").append(bundle);

            startContactPicker();
        }
    }

    @Override 
    public void onDestroy() {
        if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "10094", new Class[0], Void.TYPE).isSupported) {
            // The flag is also cleared here, so it does not stay set when the activity is
            // destroyed without delivering a result.
            PickerState.isPicking = false;
            super.onDestroy();
        }
    }

    @Override 
    public void onResume() {
        if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "10091", new Class[0], Void.TYPE).isSupported) {
            super.onResume();
        }
    }
}
