/*
 * Shows a title, a description, and cancel and confirm buttons, all configured through chained
 * setters. Before the view exists, a setter only stores its value, and initViews later applies the
 * stored text, listeners, color, visibility and cancel rules. Once the views exist, setters also
 * write to them directly. For each text, a stored string wins over a resource id, and the resource
 * setters clear the string so the id is used. Many alias methods forward to the same setters.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.view.View;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.util.DimenUtil;

public class FansConfirmDialog extends FansDialog{

    /**
     * Null until initViews runs. Setters test for null to decide whether to write through to the
     * view.
     */
    private TextView titleView;
    private TextView desView;
    private TextView cancelView;
    private TextView confirmView;

    /**
     * Text given as strings. Each one takes precedence over the matching resource id below when
     * both are set.
     */
    private String titleStr;
    private String desStr;
    private String cancelStr;
    private String confirmStr;

    /**
     * String resource ids. Zero or below means none, because checkView ignores them.
     */
    private int titleRes;
    private int desRes;
    private int cancelRes;
    private int confirmRes;

    /**
     * Stored so initViews can attach them. A null listener leaves the button with no click action.
     */
    private View.OnClickListener cancelClick;
    private View.OnClickListener confirmClick;

    /**
     * 取消按钮文字颜色, 为0时不设置
     */
    private int cancelViewTextColor;

    /**
     * 隐藏标题
     */
    private boolean hideTitleView;

    /**
     * 禁止取消dialog
     */
    private boolean notCancelAllow;

    /**
     * 点击外部取消dialog
     */
    private boolean cancelOnTouchOutside;

    /**
     * 显示取消按钮
     */
    private boolean showCancel = true;

    @Override
    protected int getLayoutID() {
        return R.layout.fans_confirm_dialog_layout;
    }

    /**
     * Runs from the base onCreateView, so getDialog already returns the dialog and the cancel
     * rules can be applied here.
     */
    @Override
    protected void initViews(View contentView) {
        titleView = contentView.findViewById(R.id.dialog_title);
        checkView(titleView, titleStr, titleRes);

        desView = contentView.findViewById(R.id.dialog_des);
        checkView(desView, desStr, desRes);

        cancelView = contentView.findViewById(R.id.dialog_cancel);
        checkView(cancelView, cancelStr, cancelRes);
        // Attached even when null, which clears any listener on the button.
        cancelView.setOnClickListener(cancelClick);

        confirmView = contentView.findViewById(R.id.dialog_confirm);
        checkView(confirmView, confirmStr, confirmRes);
        confirmView.setOnClickListener(confirmClick);

        // Rounds the dialog's corners with a 16 dp radius converted to pixels, for example 48 px
        // at density 3.
        UIUtil.setViewRoundedCorner(contentView,  DimenUtil.dp2px(getContext(), 16));

        // Cancelable is the inverse of notCancelAllow, so forbidding cancel also blocks the
        // back-press cancel.
        setCancelable(!notCancelAllow);
        // Touching outside cancels only when setCancelOnTouchOutside asked for it.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside && !notCancelAllow);
        }
        // showCancel defaults to true, so the cancel button shows unless setShowCancel(false) was
        // called.
        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        // Zero is the not-set marker, so a color value of 0 cannot be applied through this path.
        if (cancelViewTextColor != 0 && cancelView != null) {
            cancelView.setTextColor(cancelViewTextColor);
        }

        // This only hides the title. A false flag leaves the visibility the layout set.
        if (hideTitleView && titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses str if it is non-null, otherwise res if it is positive. With neither, the layout's own
     * text stays. A null view is skipped.
     */
    protected void checkView(TextView view, String str, int res) {
        if (view == null) {
            return;
        }

        if (str != null) {
            view.setText(str);
        } else if (res > 0) {
            view.setText(res);
        }
    }

    @Override
    protected void bindUIEvent() {

    }

    @Override
    protected void bindUTData() {

    }

    /**
     * Stores the listener and, if the view already exists, rebinds it at once. The other setters
     * follow the same store-then-write pattern. Returns this.
     */
    public FansConfirmDialog setCancelClick(View.OnClickListener cancelClick) {
        this.cancelClick = cancelClick;
        if (cancelView != null) {
            cancelView.setOnClickListener(cancelClick);
        }

        return this;
    }

    public FansConfirmDialog setConfirmClick(View.OnClickListener confirmClick) {
        this.confirmClick = confirmClick;
        if (confirmView != null) {
            confirmView.setOnClickListener(confirmClick);
        }
        return this;
    }

    /**
     * Does not clear titleRes, but checkView prefers the string, so on the next initViews the
     * string still wins.
     */
    public FansConfirmDialog setTitleStr(String titleStr) {
        this.titleStr = titleStr;
        if (titleView != null) {
            titleView.setText(titleStr);
        }
        return this;
    }

    public FansConfirmDialog setDesStr(String desStr) {
        this.desStr = desStr;
        if (desView != null) {
            desView.setText(desStr);
        }
        return this;
    }

    public FansConfirmDialog setCancelText(String cancelStr) {
        this.cancelStr = cancelStr;
        if (cancelView != null) {
            cancelView.setText(cancelStr);
        }
        return this;
    }

    public FansConfirmDialog setConfirmText(String confirmStr) {
        this.confirmStr = confirmStr;
        if (confirmView != null) {
            confirmView.setText(confirmStr);
        }
        return this;
    }

    /**
     * Clears titleStr so a later initViews uses the id. The other int setters do the same for
     * their own text.
     */
    public FansConfirmDialog setTitle(int titleRes) {
        this.titleStr = null;
        this.titleRes = titleRes;
        if (titleView != null) {
            titleView.setText(titleRes);
        }
        return this;
    }

    public FansConfirmDialog setDes(int desRes) {
        this.desStr = null;
        this.desRes = desRes;
        if (desView != null) {
            desView.setText(desRes);
        }
        return this;
    }

    public FansConfirmDialog setCancelText(int cancelRes) {
        this.cancelStr = null;
        this.cancelRes = cancelRes;
        if (cancelView != null) {
            cancelView.setText(cancelRes);
        }
        return this;
    }

    public FansConfirmDialog setConfirmText(int confirmRes) {
        this.confirmStr = null;
        this.confirmRes = confirmRes;
        if (confirmView != null) {
            confirmView.setText(confirmRes);
        }
        return this;
    }

    /**
     * Passing 0 writes through if the view exists, but initViews ignores 0.
     */
    public FansConfirmDialog setCancelViewTextColor(int color) {
        this.cancelViewTextColor = color;
        if (cancelView != null) {
            cancelView.setTextColor(color);
        }
        return this;
    }

    /**
     * Unlike initViews, this also shows the title again when hide is false.
     */
    public FansConfirmDialog hideTitleView(boolean hide) {

        hideTitleView = hide;
        if (titleView != null) {
            titleView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }

        return this;
    }

    /**
     * Calls setCancelable at once. The touch-outside flag is recomputed only by initViews or
     * setCancelOnTouchOutside.
     */
    public FansConfirmDialog notAllowCancel(boolean enable) {
        notCancelAllow = enable;
        setCancelable(!notCancelAllow);
        return this;
    }

    /**
     * Null until the view is created.
     */
    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getConfirmView() {
        return confirmView;
    }

    /**
     * Returns the same view as getCancelView.
     */
    public TextView getCancelBtn() {
        return cancelView;
    }

    public FansConfirmDialog setShowCancel(boolean show) {
        this.showCancel = show;
        if (cancelView != null) {
            cancelView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Touch-outside cancel takes effect only while cancel is allowed. Before the dialog exists,
     * the value is only stored for initViews. A value set through the base builder is applied
     * after initViews and overrides the one computed there.
     */
    public FansConfirmDialog setCancelOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel && !notCancelAllow);
        }
        return this;
    }

    /**
     * This method and the ones after it are alternate names that forward to the setters above with
     * no extra logic.
     */
    public FansConfirmDialog setAutoCancel(boolean cancel) {
        return setCancelOnTouchOutside(cancel);
    }

    public FansConfirmDialog setTitleText(String title) {
        return setTitleStr(title);
    }

    public FansConfirmDialog setContent(String content) {
        return setDesStr(content);
    }

    public FansConfirmDialog setContentText(String content) {
        return setDesStr(content);
    }

    public FansConfirmDialog setMessage(String message) {
        return setDesStr(message);
    }

    public FansConfirmDialog setMessage(int messageRes) {
        return setDes(messageRes);
    }

    public FansConfirmDialog setPositiveText(String text) {
        return setConfirmText(text);
    }

    public FansConfirmDialog setPositiveText(int textRes) {
        return setConfirmText(textRes);
    }

    public FansConfirmDialog setNegativeText(String text) {
        return setCancelText(text);
    }

    public FansConfirmDialog setNegativeText(int textRes) {
        return setCancelText(textRes);
    }

    public FansConfirmDialog setConfirmListener(View.OnClickListener listener) {
        return setConfirmClick(listener);
    }

    public FansConfirmDialog setPositiveListener(View.OnClickListener listener) {
        return setConfirmClick(listener);
    }

    public FansConfirmDialog setPositiveClickListener(View.OnClickListener listener) {
        return setConfirmClick(listener);
    }

    public FansConfirmDialog setOnPositiveClick(View.OnClickListener listener) {
        return setConfirmClick(listener);
    }

    public FansConfirmDialog setCancelListener(View.OnClickListener listener) {
        return setCancelClick(listener);
    }

    public FansConfirmDialog setNegativeListener(View.OnClickListener listener) {
        return setCancelClick(listener);
    }

    public FansConfirmDialog setNegativeClickListener(View.OnClickListener listener) {
        return setCancelClick(listener);
    }

    public FansConfirmDialog setOnNegativeClick(View.OnClickListener listener) {
        return setCancelClick(listener);
    }
}
