// Stand-in for the AntUI notice dialog: a title, a message and up to two buttons; the positive
// button runs the listener given to setPositiveListener. Built on the platform AlertDialog.
package com.alipay.mobile.antui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

public class AUNoticeDialog {

    public interface OnClickPositiveListener {
        void onClick();
    }

    private final AlertDialog.Builder builder;
    private OnClickPositiveListener positiveListener;
    private AlertDialog dialog;

    public AUNoticeDialog(Context context, CharSequence title, CharSequence message, String positiveText, String negativeText) {
        builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, (d, which) -> {
            if (positiveListener != null) {
                positiveListener.onClick();
            }
        });
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, null);
        }
    }

    public void setPositiveListener(OnClickPositiveListener listener) {
        positiveListener = listener;
    }

    public void show() {
        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
