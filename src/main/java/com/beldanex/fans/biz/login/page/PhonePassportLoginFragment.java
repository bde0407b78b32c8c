/*
 * Phone-and-password variant of the SMS login page: it reuses the parent's view lookup, listener
 * wiring and member-based phone autofill, and adds a password input box. Before the parent's setup
 * runs, it finds that box, then relabels the trigger and switch views and sets the profile block's
 * top margin. The trigger's enabled state comes from both input boxes, and a click passes the
 * password text to the crypto service. The switch action sends the user back to SMS login.
 */
package com.beldanex.fans.biz.login.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.login.ILogin;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.crypto.CryptoService;
import com.beldanex.fans.uiwidget.FansInputBox;
import com.beldanex.fans.util.DimenUtil;
import com.beldanex.fans.util.InputUtil;

public class PhonePassportLoginFragment extends PhoneSMSLoginFragment {
    protected FansInputBox mLoginPassport;

    @Override
    public void onViewInflated(View contentView, Bundle data) {
        // This lookup must come before super.onViewInflated, because the parent calls the
        // overridden initEvent, which registers the condition listener on mLoginPassport; if the
        // box were found later, that listener would never be attached.
        if (mLoginMainContainer != null) {
            mLoginPassport = mLoginMainContainer.findViewById(R.id.login_with_passport);
        }
        super.onViewInflated(contentView, data);
        // Runs after the parent has found mLoginTrigger and mLoginSwitchType, so the labels are
        // set on views that are already bound.
        changeShowInfoContent();
        View userProfile = mContentView.findViewById(R.id.login_user_profile_layout);
        if (userProfile != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)userProfile.getLayoutParams();
            // 30 dp is converted to pixels for the current screen density and written into the
            // view's existing ConstraintLayout params.
            lp.topMargin = DimenUtil.dp2px(getContext(), 30);
        }
    }

    protected void changeShowInfoContent() {
        if (mLoginTrigger != null && mLoginTrigger instanceof TextView) {
            ((TextView)mLoginTrigger).setText(R.string.login);
        }
        if (mLoginSwitchType != null && mLoginSwitchType instanceof TextView) {
            ((TextView)mLoginSwitchType).setText(R.string.login_phone_switch_sms);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        if (mLoginPassport != null) {
            mLoginPassport.setConditionListener(this);
        }
    }

    /**
     * The parent's click wrapper runs this only after checkProfile passes, and disables the
     * trigger first; this action needs both the number and password boxes to meet their
     * conditions.
     */
    @Override
    protected View.OnClickListener getLoginTriggerListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoginNumber != null && mLoginNumber.isConditionFit()) {
                    if (mLoginPassport != null && mLoginPassport.isConditionFit()) {
                        CryptoService cryptoService = (CryptoService)MicroContextFactory.getInstance().findService(MicroServiceType.CRYPTO);
                        try {
                            cryptoService.encryptText(mLoginPassport.getText());
                        } catch (Exception e) {

                        }

                    }
                }
            }
        };
    }

    @Override
    protected View.OnClickListener getLoginSwitchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoginSwitch != null) {
                    mLoginSwitch.switchLoginType(ILogin.LoginKind.PhoneSMS);
                }
            }
        };
    }

    @Override
    public void triggerInputSizeChanged(View triggerView, boolean isFocus, int size) {
        if (triggerView == null) {
            return;
        }
        boolean fit = isFocus;
        // Unlike the parent, this ignores the profile checkbox. A focused number box moves input
        // to the password box, and the trigger follows the password box's condition.
        if (triggerView == mLoginNumber) {
            if (!isFocus) {
                fit = false;
            } else {
                InputUtil.showInputInView(mLoginPassport);
                fit = mLoginPassport != null && mLoginPassport.isConditionFit();
            }
        } else if (triggerView == mLoginPassport) {
            // For the password box, the length alone decides: 0 characters gives disabled at alpha
            // 0.3, and 6 characters gives enabled at alpha 1. Other views keep fit equal to
            // isFocus.
            if (size <= 0) {
                fit = false;
            } else {
                fit = true;
            }
        }
        mLoginTrigger.setEnabled(fit);
        mLoginTrigger.setAlpha(fit ? 1f : 0.3f);
    }

    @Override
    public int getLoginInLayout() {
        return R.layout.login_phone_passport_layout;
    }
}
