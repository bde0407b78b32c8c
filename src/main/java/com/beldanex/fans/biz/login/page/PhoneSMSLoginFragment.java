/*
 * Phone-number login page that asks the presenter for an SMS login code and, on success, opens
 * SMSInputActivity with the number. The trigger is enabled only when the profile-agreement
 * checkbox is checked (or absent) and the number box meets its condition. Subclasses change the
 * click action, the switch target and the layout through the protected hooks. A static field
 * carries the last typed number across instances, and a non-empty value wins over the member
 * service's last user when the box is filled.
 */
package com.beldanex.fans.biz.login.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.activity.result.ActivityResult;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.activity.BaseActivity;
import com.beldanex.fans.biz.login.ILogin;
import com.beldanex.fans.biz.login.contract.LoginContract;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.uicontroller.SMSInputActivity;
import com.beldanex.fans.uiwidget.FansInputBox;
import com.beldanex.fans.util.FansToastUtil;

public class PhoneSMSLoginFragment extends LoginBaseFragment implements FansInputBox.FansInputConditionListener {
    protected FansInputBox mLoginNumber;
    protected View mLoginTrigger;
    protected View mLoginSwitchType;
    /**
     * Static, so it is shared by every instance of this class and its subclasses. It is written in
     * onDetach and read in autoFillPhoneNumber.
     */
    protected static String S_LAST_PHONE_INPUT;

    @Override
    public void onViewInflated(View contentView, Bundle data) {
        if (mLoginMainContainer != null) {
            mLoginTrigger = mLoginMainContainer.findViewById(R.id.login_user_trigger);
            mLoginSwitchType = mLoginMainContainer.findViewById(R.id.login_user_switch_type);
            mLoginNumber = mLoginMainContainer.findViewById(R.id.login_with_number);
        }
        // Listeners are wired before the trigger state is computed and before the number is filled
        // in, so both act on views that are already bound.
        initEvent();
        updateLoginStatus();
        MemberService memberService = (MemberService)MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if (memberService != null) {
            User last = memberService.getLastUserInfo();
            if (last != null) {
                autoFillPhoneNumber(last.getPhoneNumber());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SpmManager.expose(this, "a2811.b35336.c90239");
        SpmManager.expose(this, "a2811.b35336.c90239.d186931");
        SpmManager.expose(this, "a2811.b35336.c90239.d186932");
    }

    @Override
    public void onDetach() {
        // The typed number is saved only while the host activity is not yet destroyed, so a later
        // page instance can restore it.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            S_LAST_PHONE_INPUT = mLoginNumber.getText();
        }
        super.onDetach();
    }

    protected void initEvent() {
        if (mLoginTrigger != null) {
            mLoginTrigger.setOnClickListener(new View.OnClickListener() {
                // The field is set once, when this listener is built, through the overridable
                // hook. A subclass therefore swaps the action but keeps the profile check and the
                // disable-before-click step.
                View.OnClickListener bizTrigger = getLoginTriggerListener();
                @Override
                public void onClick(View view) {
                    if (checkProfile()) {
                        if (bizTrigger != null) {
                            // Disabling before the action blocks repeat taps. The trigger is
                            // enabled again in onRequestCodeError and onActivityResult.
                            mLoginTrigger.setEnabled(false);
                            bizTrigger.onClick(view);
                        }
                    }

                }
            });
        }
        if (mLoginSwitchType != null) {
            mLoginSwitchType.setOnClickListener(getLoginSwitchListener());
            // The switch view gets its listener but is hidden at once.
            mLoginSwitchType.setVisibility(View.GONE);
        }
        if (mLoginNumber != null) {
            mLoginNumber.setConditionListener(this);
        }
    }

    protected View.OnClickListener getLoginTriggerListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpmManager.click(this,"a2811.b35336.c90239.d186931");
                showLoading();
                mPresenter.requestSmsCode(mLoginNumber.getText(), "login");
            }
        };
    }

    protected View.OnClickListener getLoginSwitchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoginSwitch != null) {
                    mLoginSwitch.switchLoginType(ILogin.LoginKind.PhoneCode);
                }
            }
        };
    }

    @Override
    public void triggerInputSizeChanged(View triggerView, boolean isFocus, int size) {
        if (mLoginTrigger == null) {
            return;
        }
        // Only changes to the number box recompute the trigger state; events from other views are
        // ignored.
        if (triggerView != mLoginNumber) {
            return;
        }
        updateLoginStatus();
    }

    @Override
    protected void onAgreeProfileChanged(boolean isChange) {
        super.onAgreeProfileChanged(isChange);
        updateLoginStatus();
    }

    private void updateLoginStatus() {
        // A missing checkbox counts as agreed. For example, an unchecked box gives false whatever
        // the number, while a checked box with a fitting number gives enabled at alpha 1. Any
        // other case gives disabled at alpha 0.3.
        boolean check = mProfileCheckView == null ? true : mProfileCheckView.isChecked();
        boolean fit = mLoginNumber != null ? check && mLoginNumber.isConditionFit() : check;
        if (mLoginTrigger != null) {
            mLoginTrigger.setEnabled(fit);
            mLoginTrigger.setAlpha(fit ? 1f : 0.3f);
        }
    }

    @Override
    public boolean onActivityResult(ActivityResult result) {
        // The trigger is enabled again whenever SMSInputActivity returns, whatever the result.
        mLoginTrigger.setEnabled(true);
        return super.onActivityResult(result);
    }

    @Override
    public void onRequestCodeError(String errorCode, String errorMsg) {
        // Shows the server message and enables the trigger again so the user can retry.
        FansToastUtil.showBizFailed(errorMsg);
        mLoginTrigger.setEnabled(true);
        hideLoading();
    }

    @Override
    public void onRequestCodeSuccess(String phoneNumber) {
        hideLoading();
        Intent intent = new Intent(getActivity(), SMSInputActivity.class);
        // The scenario value matches the bizType passed to requestSmsCode by this page's trigger.
        intent.putExtra("scenario", "login");
        intent.putExtra("phone_number", phoneNumber);
        // Animation extras are added only when the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            intent.putExtra("exitAnimation", ((BaseActivity)getActivity()).getCloseExitAnimation());
            intent.putExtra("backAnimation", ((BaseActivity)getActivity()).getBackEnterAnimation());
        }
        mActivityLauncher.launch(intent);
    }

    @Override
    public void forbidSendSmsLogin() {
        super.forbidSendSmsLogin();

    }

    @Override
    public void autoFillPhoneNumber(String phoneNumber) {
        if (mLoginNumber != null) {
            String phone = phoneNumber;
            // If the last typed number is null or empty, the member's stored number is used;
            // otherwise the typed number replaces it, even if they differ.
            if (!TextUtils.isEmpty(S_LAST_PHONE_INPUT)) {
                phone = S_LAST_PHONE_INPUT;
            }
            mLoginNumber.setText(phone);
        }
    }

    @Override
    public int getLoginInLayout() {
        return R.layout.login_phone_sms_layout;
    }

}
