/*
 * Shows a minimal MVP dialog from a FragmentActivity and checks that its presenter follows the
 * dialog's lifecycle. The dialog subclass supplies a layout, a presenter factory and itself as the
 * view. The test drains the main looper after show and again after dismiss, so each fragment
 * transaction has run before the presenter is inspected.
 */
package com.beldanex.fans.basic.container.mvp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * An MVP dialog gets its presenter when it is created, bound to the dialog's lifecycle: the
 * presenter sees the view active while the dialog shows and lets it go when the dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMvpDialogFragmentTest {

    /**
     * The flag records that the base class called onCreate on the presenter it created.
     */
    public static class Presenter extends BasePresenterImpl<Dialog> {
        boolean created;

        @Override
        public void onCreate() {
            created = true;
        }
    }

    public static class Dialog extends BaseMvpDialogFragment<Dialog, Presenter> {
        @Override
        protected int getLayoutId() {
            // Any layout that can be inflated is enough here, so a platform layout is used.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public Presenter onCreatePresenter() {
            return new Presenter();
        }

        @Override
        public Dialog getBaseView() {
            // The dialog serves as its own view, which is the object the presenter treats as
            // active or inactive.
            return this;
        }
    }

    @Test
    public void presenterFollowsTheDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog dialog = new Dialog();
        dialog.show(activity.getSupportFragmentManager(), "mvp");
        // show only commits the transaction. Idling the looper runs it and the dialog's creation
        // before the presenter is read.
        shadowOf(Looper.getMainLooper()).idle();
        Presenter presenter = dialog.presenter;
        assertTrue(presenter.created);
        assertTrue(presenter.isViewActive());

        dialog.dismiss();
        // dismiss is also asynchronous, so the looper is drained again before the view is checked
        // as released.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(presenter.isViewActive());
    }
}
