/*
 * shownDialog runs the main looper, then returns the first fragment of the given class in the
 * activity's support fragment manager. findText searches a view tree depth-first for a TextView
 * whose text equals the given string. The clean-cache test routes to settings through
 * PageRouteManager, builds the started intent itself, clicks the row, confirms, and waits for the
 * loading dialog to close. The privacy test starts HomeActivity, declines and then agrees to
 * consent, and checks that the agree event fired once and consent was stored.
 */
package com.beldanex.fans.uiwidget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.kui.ProgressDialog;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.HomeActivity;
import com.beldanex.fans.uicontroller.SettingBizActivity;
import com.beldanex.fans.basic.event.AppEvent;
import com.beldanex.fans.basic.event.AppEventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Dialogs the app's screens open: the settings screen's clean-cache confirm, the privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    /**
     * Runs the looper first so pending fragment transactions commit. Returns null when no fragment
     * of the class is attached.
     */
    private static <T extends Fragment> T shownDialog(FragmentActivity activity, Class<T> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * Visits the view before its children and returns the first match, or null if none is found.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The common settings page, opened through the router, asks before cleaning the
     * cache; confirming shows the loading dialog, which closes when the cleaning ends.
     */
    @Test
    public void cleanCacheAsksThenShowsLoadingUntilDone() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseUtil.setBaseContext(home.getApplication());
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is used below to build SettingBizActivity.
        PageRouteManager.gotoPage(home, Uri.parse("beldanex://page/settings/common"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingBizActivity.class.getName(), started.getComponent().getClassName());
        SettingBizActivity settings = Robolectric.buildActivity(SettingBizActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View row = findText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_clean_cache));
        // The label itself may not be clickable, so the loop climbs to the nearest ancestor that
        // has a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        FansConfirmDialog confirm = shownDialog(settings, FansConfirmDialog.class);
        TextView title = confirm.getDialog().findViewById(R.id.dialog_title);
        assertEquals(settings.getString(R.string.setting_clean_dialog_title), title.getText().toString());

        confirm.getDialog().findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming must open a ProgressDialog carrying the clean-cache loading text.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        TextView description = loading.findViewById(R.id.progress_description);
        assertEquals(settings.getString(R.string.loading_clean_cache), description.getText().toString());

        // Runs the looper repeatedly until the dialog closes or 5000 ms of SystemClock uptime
        // pass.
        long end = SystemClock.uptimeMillis() + 5000;
        while (loading.isShowing() && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
        assertTrue(shadowOf(loading).hasBeenDismissed());
    }

    /** The launcher asks for consent (a title, two labelled buttons) on a cold start; declining leads to the denied notice; viewing again and agreeing stores consent and tells the app once. */
    @Test
    public void privacyConsentDeclineThenAgree() {
        BaseUtil.setBaseContext(RuntimeEnvironment.getApplication());
        List<String> runs = new ArrayList<>();
        // The listener records each agreeUserPrivacy event, so the final check can count them.
        AppEventManager.getInstance().addListener(AppEvent.Kind.agreeUserPrivacy, event -> runs.add("agreed"));
        FragmentActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PrivacyAgreementDialog consent = shownDialog(activity, PrivacyAgreementDialog.class);
        // The title and both buttons must have non-blank text.
        for (int id : new int[]{R.id.user_agree_dialog_title, R.id.user_agree_dialog_cancel, R.id.user_agree_dialog_confirm}) {
            assertFalse(((TextView) consent.getDialog().findViewById(id)).getText().toString().isBlank());
        }
        // Declining replaces consent with a FansConfirmDialog showing the denied message.
        consent.getDialog().findViewById(R.id.user_agree_dialog_cancel).performClick();
        FansConfirmDialog denied = shownDialog(activity, FansConfirmDialog.class);
        TextView des = denied.getDialog().findViewById(R.id.dialog_des);
        assertEquals(activity.getString(R.string.user_denied_msg), des.getText().toString());

        // Confirming the denied notice brings the consent dialog back.
        denied.getDialog().findViewById(R.id.dialog_confirm).performClick();
        consent = shownDialog(activity, PrivacyAgreementDialog.class);
        consent.getDialog().findViewById(R.id.user_agree_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one event shows that agreeing told the app once.
        assertEquals(List.of("agreed"), runs);
        assertTrue(QuinoxlessPrivacyUtil.isUserAgreed(activity));
        // Once consent is stored, showUserAgreeDialog returns false.
        assertFalse(PageRouteManager.showUserAgreeDialog(activity, () -> runs.add("again")));
    }
}
