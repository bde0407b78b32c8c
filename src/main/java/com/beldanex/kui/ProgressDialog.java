/*
 * Shows a non-cancelable progress dialog from the progress_dialog layout, sized to 40% of the
 * screen height, with an optional description. The static startAnimating and stopAnimating pair
 * works through one shared instance in current. Starting dismisses any previous dialog before
 * creating and showing a new one, and stopping dismisses the current one.
 */
package com.beldanex.kui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.ScreenUtils;

public class ProgressDialog extends Dialog {
    private TextView descriptionTv;
    private String descriptionText;
    /**
     * Last dialog created by startAnimating; stopAnimating dismisses it but keeps the reference.
     */
    private static ProgressDialog current;

    public ProgressDialog(Context context) {
        super(context, R.style.ProgressDialog);
        commonInit();
    }

    public ProgressDialog(Context context, String descriptionText) {
        super(context, R.style.ProgressDialog);
        // Assigned before commonInit runs, because commonInit applies the text only when it is
        // non-empty.
        this.descriptionText = descriptionText;
        commonInit();
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        commonInit();
    }

    protected ProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        commonInit();
    }

    private void commonInit() {
        setContentView(R.layout.progress_dialog);
        descriptionTv = findViewById(R.id.progress_description);
        if (!TextUtils.isEmpty(descriptionText)) {
            descriptionTv.setText(descriptionText);
        }
        setCancelable(false);

        // Height is 40% of the screen height taken from the base context, e.g. 2000 px gives 800
        // px. Any failure leaves the window at its default size.
        try {
            Window dialogWindow = getWindow();
            int height = ScreenUtils.getScreenHeight(BaseUtil.getBaseContext());
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.height = (int) (height * 0.4);
            dialogWindow.setAttributes(params);
        } catch (Exception ignore) {
        }
    }

    public static void startAnimating(Context context) {
        if (current != null) {
            current.dismiss();
        }

        current = new ProgressDialog(context);
        if (!current.isShowing()) {
            current.show();
        }
    }

    public static void stopAnimating() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
    }


}
