/*
 * Shows a privacy consent dialog that back presses and outside taps cannot dismiss, with a title,
 * a description and cancel/confirm buttons whose texts and listeners come from chained setters.
 * Each setter stores its value and, if the views already exist, applies it at once; initViews
 * later reads the stored values through checkView, so setters work before or after the dialog is
 * shown. After binding, initUserAgreeTextView replaces the description with the privacy_tips
 * string. In that text it colours the user-agreement and privacy-policy phrases white and makes
 * them tappable, each opening WebViewActivity with a different userAgreeType extra.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.uicontroller.WebViewActivity;
import com.beldanex.fans.util.DimenUtil;

public class PrivacyAgreementDialog extends FansDialog {

    /**
     * Each text slot keeps both a string and a resource id; checkView prefers the string, and the
     * int setters null the string so a later initViews falls back to the id.
     */
    private int titleRes;
    private String titleStr;
    private TextView titleView;

    private int desRes;
    private String desStr;
    private TextView desView;

    private int cancelRes;
    private String cancelStr;
    private TextView cancelView;
    private View.OnClickListener cancelClick;

    private int confirmRes;
    private String confirmStr;
    private TextView confirmView;
    private View.OnClickListener confirmClick;
    private String useAgreeStr;
    /**
     * Built from useAgreeStr in initUserAgreeTextView and given spans by setStyle, which takes its
     * indices from the plain useAgreeStr and writes spans onto this copy, so both must be set
     * first.
     */
    private SpannableString spannedString;

    public PrivacyAgreementDialog() {
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fans_user_agree_dialog;
    }

    @Override
    protected void bindUIEvent() {
    }

    @Override
    protected void initViews(View rootView) {
        // Blocks dismissal by the back key; setCanceledOnTouchOutside below also turns off taps
        // outside the dialog.
        setCancelable(false);
        titleView = rootView.findViewById(R.id.user_agree_dialog_title);
        // Applies whatever the setters stored before the views existed.
        checkView(titleView, titleStr, titleRes);
        desView = rootView.findViewById(R.id.user_agree_dialog_des);
        checkView(desView, desStr, desRes);

        cancelView = rootView.findViewById(R.id.user_agree_dialog_cancel);
        checkView(cancelView, cancelStr, cancelRes);
        // cancelClick may still be null here; a later setCancelClick attaches it directly because
        // cancelView is then non-null.
        cancelView.setOnClickListener(cancelClick);

        confirmView = rootView.findViewById(R.id.user_agree_dialog_confirm);
        checkView(confirmView, confirmStr, confirmRes);
        confirmView.setOnClickListener(confirmClick);

        // The 12dp radius is converted to pixels so the rounded corners keep the same physical
        // size on every screen density.
        float corner = DimenUtil.dp2px(getContext(), 12);
        UIUtil.setViewRoundedCorner(rootView, corner);

        // getDialog() can be null, for example when the fragment is shown embedded rather than as
        // a dialog, so the outside-touch flag is set only when a dialog exists.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }

        //--添加用户协议
        initUserAgreeTextView();
    }

    private void initUserAgreeTextView() {
        // Without the inherited context no strings can be loaded, so the description keeps the
        // text checkView gave it.
        if (context == null) return;

        useAgreeStr = context.getString(R.string.privacy_tips);

        // With an empty tips string no spans are built and the description is left as checkView
        // set it.
        if (StringUtils.isEmpty(useAgreeStr)) return;

        spannedString = new SpannableString(useAgreeStr);
        if (spannedString == null) return;

        //--需要实现点击事件的字符串段
        String userAgreement = context.getString(R.string.fans_user_agreement);
        String privatePolicy = context.getString(R.string.fans_private_policy);

        // Colour spans are set before the clickable spans, and each phrase gets two separate span
        // objects, one for its first and one for its last occurrence, because setSpan on an
        // already attached object moves it instead of adding a second range.
        int colorWhite = getResources().getColor(R.color.white);
        setStyle(userAgreement, //--白色文字
                new ForegroundColorSpan(colorWhite),
                new ForegroundColorSpan(colorWhite)
        );
        setStyle(privatePolicy, //--白色文字
                new ForegroundColorSpan(colorWhite),
                new ForegroundColorSpan(colorWhite)
        );
        // updateDrawState is overridden without calling super, so the default link colour is never
        // applied and the underline is turned off; the white from the colour spans stays visible.
        setStyle(userAgreement, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                gotoUseProfile();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                gotoUseProfile();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        });
        setStyle(privatePolicy, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                gotoPrivateInfo();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                gotoPrivateInfo();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        });

        //--设置文本
        desView.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what delivers taps to ClickableSpan.onClick; the transparent
        // highlight colour set just before it hides the background flash on the tapped phrase.
        desView.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaces any description text set by checkView or setDesStr with the spanned tips.
        desView.setText(spannedString);
    }

    // 隐私政策 文字跳转到H5
    private void gotoPrivateInfo() {
        // gotoPrivateInfo and gotoUseProfile build the same Intent and differ only in the
        // userAgreeType extra value.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("userAgreeType", "gotoPrivateInfo");
        startActivity(intent);
    }

    // 使用规范 文字跳转H5
    private void gotoUseProfile() {
        Intent intent = new Intent(this.getActivity(), WebViewActivity.class);

        intent.putExtra("userAgreeType", "gotoUseProfile");

        startActivity(intent);
    }

    /**
     * Puts subClickSpan on the first occurrence of str and allContentSpan on the last, if that is
     * a different one. Example: useAgreeStr "xAyA", str "A": firstIndex 1 gives span 1–2,
     * lastIndex 3 gives span 3–4. With "xA" lastIndex equals firstIndex, so allContentSpan is not
     * used.
     */
    private void setStyle(String str, Object subClickSpan, Object allContentSpan) {

        if (StringUtils.isEmpty(useAgreeStr) || StringUtils.isEmpty(str) || subClickSpan == null)
            return;

        // After this check indexOf cannot return -1, so the span range below is always inside the
        // text.
        if (!useAgreeStr.contains(str))
            return;

        int firstIndex = useAgreeStr.indexOf(str);
        spannedString.setSpan(subClickSpan, firstIndex, firstIndex + str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        int lastIndex = useAgreeStr.lastIndexOf(str);
        // A single occurrence gives lastIndex == firstIndex; returning here keeps the second span
        // from covering the same range.
        if (lastIndex <= firstIndex) return;

        spannedString.setSpan(allContentSpan, lastIndex, lastIndex + str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * A non-null string wins even when it is empty; the resource id is used only when positive,
     * and with neither the text from the layout stays.
     */
    protected void checkView(TextView textView, String text, int textId) {
        if (textView == null) {
            return;
        }
        if (text != null) {
            textView.setText(text);
        } else if (textId > 0) {
            textView.setText(textId);
        }
    }

    @Override
    protected void bindUTData() {

    }

    public interface Callback {
        void agree();
    }

    /**
     * Looks up the H5 service through the launcher's micro-application context, returns quietly
     * when it is not registered, and otherwise creates a page from the fragment arguments and
     * requests its content view.
     */
    private void loadH5Page() {
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        if (h5Service == null) {
            return;
        }
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(getArguments());
        H5Page h5Page = h5Service.createPage(getActivity(), bundle);
        // The handler is a lambda that always returns false.
        h5Page.setHandler(() -> false);
        h5Page.getContentView();
    }

    /**
     * Every setter returns this for chaining, and when the view is already bound it also updates
     * that view, so it can be called before or after initViews.
     */
    public PrivacyAgreementDialog setCancelClick(View.OnClickListener cancelClick) {
        this.cancelClick = cancelClick;
        if (cancelView != null) {
            cancelView.setOnClickListener(cancelClick);
        }
        return this;
    }

    public PrivacyAgreementDialog setConfirmClick(View.OnClickListener confirmClick) {
        this.confirmClick = confirmClick;
        if (confirmView != null) {
            confirmView.setOnClickListener(confirmClick);
        }
        return this;
    }

    public PrivacyAgreementDialog setTitleStr(String titleStr) {
        this.titleStr = titleStr;
        if (titleView != null) {
            titleView.setText(titleStr);
        }
        return this;
    }

    public PrivacyAgreementDialog setDesStr(String desStr) {
        this.desStr = desStr;
        if (desView != null) {
            desView.setText(desStr);
        }
        return this;
    }

    public PrivacyAgreementDialog setCancelText(String cancelStr) {
        this.cancelStr = cancelStr;
        if (cancelView != null) {
            cancelView.setText(cancelStr);
        }
        return this;
    }

    public PrivacyAgreementDialog setConfirmText(String confirmStr) {
        this.confirmStr = confirmStr;
        if (confirmView != null) {
            confirmView.setText(confirmStr);
        }
        return this;
    }

    /**
     * Clearing titleStr makes checkView choose titleId when the views are built later; the other
     * int setters do the same for their slots.
     */
    public PrivacyAgreementDialog setTitle(int titleId) {
        this.titleStr = null;
        this.titleRes = titleId;
        if (titleView != null) {
            titleView.setText(titleId);
        }
        return this;
    }

    public PrivacyAgreementDialog setDes(int desId) {
        this.desStr = null;
        this.desRes = desId;
        if (desView != null) {
            desView.setText(desId);
        }
        return this;
    }

    public PrivacyAgreementDialog setCancelText(int cancelId) {
        this.cancelStr = null;
        this.cancelRes = cancelId;
        if (cancelView != null) {
            cancelView.setText(cancelId);
        }
        return this;
    }

    public PrivacyAgreementDialog setConfirmText(int confirmId) {
        this.confirmStr = null;
        this.confirmRes = confirmId;
        if (confirmView != null) {
            confirmView.setText(confirmId);
        }
        return this;
    }
}
