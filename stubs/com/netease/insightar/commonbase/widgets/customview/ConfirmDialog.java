// Stand-in for the InsightAR SDK's confirm dialog: a dialog from the given layout with a title,
// a message and confirm/cancel buttons.
package com.netease.insightar.commonbase.widgets.customview;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.insightar.R;

public class ConfirmDialog extends Dialog {
    private final TextView messageView;
    private final TextView confirmView;
    private final TextView cancelView;

    public ConfirmDialog(Activity activity, int layoutId, String title, String confirmText, String cancelText) {
        super(activity);
        setContentView(layoutId);
        TextView titleView = findViewById(R.id.insight_confirm_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView = findViewById(R.id.insight_confirm_message);
        confirmView = findViewById(R.id.insight_confirm_ok);
        cancelView = findViewById(R.id.insight_confirm_cancel);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButtonListeners(View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        confirmView.setOnClickListener(confirmListener);
        cancelView.setOnClickListener(cancelListener);
    }
}
