/*
 * Account-upgrade dialog with two layouts, chosen by a type string in bizData. The upgrade layout
 * is used for that type and for unknown or missing types, and a second layout serves the
 * asset-sending type. initViews binds confirm and cancel to listeners stored beforehand and makes
 * the exit icon log a click and dismiss. It also logs exposure events for the views of the current
 * type. A layout may lack some views, so each lookup is null-checked.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.beldanex.fans.R;
import com.beldanex.fans.foundation.logger.SpmManager;

public class FansQAccountUpgradeDialog extends FansDialog {

    /**
     * Key in bizData whose value selects the layout and the tracking IDs. The two constants below
     * are the recognized values.
     */
    public static final String Q_ACCOUNT_DIALOG_TYPE_KEY = "q_account_dialog_type_key";
    public static final String Q_ACCOUNT_DIALOG_TYPE_GO_UPGRADE = "q_account_dialog_type_go_upgrade";
    public static final String Q_ACCOUNT_DIALOG_TYPE_ASSET_SENDING = "q_account_dialog_type_asset_sending";

    private TextView confirmView;
    private TextView cancelView;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    private ImageView exitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ShareDialog);
    }

    /**
     * Reads bizData, so the builder must have set it before the view is created.
     */
    @Override
    protected int getLayoutID() {
        String type = bizData.getString(Q_ACCOUNT_DIALOG_TYPE_KEY);
        if (Q_ACCOUNT_DIALOG_TYPE_GO_UPGRADE.equals(type)) {
            return R.layout.fans_q_account_upgrade_dialog_layout;
        } else if (Q_ACCOUNT_DIALOG_TYPE_ASSET_SENDING.equals(type)) {
            return R.layout.fans_q_account_asset_sending_dialog_layout;
        } else {
            return R.layout.fans_q_account_upgrade_dialog_layout;
        }
    }

    /**
     * Listeners are attached only here, so setCancelClick and setConfirmClick must be called
     * before the view is created.
     */
    @Override
    protected void initViews(View contentView) {
        confirmView = contentView.findViewById(R.id.q_account_upgrade_confirm);
        if (confirmView != null) {
            confirmView.setOnClickListener(confirmListener);
        }
        cancelView = contentView.findViewById(R.id.q_account_upgrade_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(cancelListener);
        }
        exitView = contentView.findViewById(R.id.q_account_upgrade_exit);
        if (exitView != null) {
            // Logs the click before dismissing. For an unknown type, the dialog dismisses without
            // logging.
            exitView.setOnClickListener(v -> {
                exitClickEventTrack(v);
                dismiss();
            });
        }
        // Exposure is logged once each time the view is created.
        exposeEventTrack();
    }

    @Override
    protected void bindUIEvent() {

    }

    @Override
    protected void bindUTData() {

    }

    /**
     * Only stores the listener and updates no view.
     */
    public FansQAccountUpgradeDialog setCancelClick(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public FansQAccountUpgradeDialog setConfirmClick(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    private void exitClickEventTrack(View v) {
        String type = bizData.getString(Q_ACCOUNT_DIALOG_TYPE_KEY);
        if (Q_ACCOUNT_DIALOG_TYPE_GO_UPGRADE.equals(type)) {
            //上送内容：关闭
            SpmManager.click(v, "a2811.b35336.c91973.d190420");
        } else if (Q_ACCOUNT_DIALOG_TYPE_ASSET_SENDING.equals(type)) {
            //上送内容：关闭
            SpmManager.click(v, "a2811.b35336.c91979.d190427");
        }
    }

    private void exposeEventTrack() {
        String type = bizData.getString(Q_ACCOUNT_DIALOG_TYPE_KEY);
        if (Q_ACCOUNT_DIALOG_TYPE_GO_UPGRADE.equals(type)) {
            SpmManager.expose(exitView,"a2811.b35336.c91973.d190420");
            SpmManager.expose(confirmView,"a2811.b35336.c91973.d190421");
        } else if (Q_ACCOUNT_DIALOG_TYPE_ASSET_SENDING.equals(type)) {
            // Only the asset-sending type logs an exposure for the dialog itself and for the
            // cancel button.
            SpmManager.expose(this,"a2811.b35336.c91979");
            SpmManager.expose(exitView,"a2811.b35336.c91979.d190427");
            SpmManager.expose(confirmView,"a2811.b35336.c91979.d190425");
            SpmManager.expose(cancelView,"a2811.b35336.c91979.d190426");
        }
    }

}
