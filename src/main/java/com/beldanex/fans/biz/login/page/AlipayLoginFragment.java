/*
 * Drives the Alipay login page. A tap on the trigger opens OAuth authorization, but only once the
 * agreement checkbox is checked, and a returned auth code goes to the presenter's oauthLogin. The
 * presenter's callbacks then finish the activity with the logged-in user, show a failure toast, or
 * route through the account-upgrade and pending-asset dialogs into the phone-binding SMS page. The
 * trigger's enabled state and opacity follow the agreement checkbox through onAgreeProfileChanged.
 */
package com.beldanex.fans.biz.login.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.R;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.foundation.oauth.OAuthService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.AssetStatusModel;
import com.beldanex.fans.uicontroller.SMSInputActivity;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansQAccountUpgradeDialog;
import com.beldanex.fans.util.FansToastUtil;

public class AlipayLoginFragment extends LoginBaseFragment {
    /**
     * Looked up inside the inflated main container. It stays null if that container or the id is
     * missing, and then no click handler or enabled state is set.
     */
    protected View mLoginTrigger;

    private OAuthService oAuthService;

    @Override
    public void onViewInflated(View contentView, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initEvent and updateLoginStatus both read
        // mLoginTrigger. oAuthService is created last, which works because the click listener
        // reads it only when the trigger is tapped.
        initView();
        initEvent();
        updateLoginStatus();
        oAuthService = new OAuthService(requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        SpmManager.expose(this, "a2811.b35336.c90237");
        SpmManager.expose(this, "a2811.b35336.c90237.d186926");
        SpmManager.expose(this, "a2811.b35336.c90237.d186927");
    }

    @Override
    public int getLoginInLayout() {
        return R.layout.login_alipay_layout;
    }

    public void initView() {
        if (mLoginMainContainer != null) {
            mLoginTrigger = mLoginMainContainer.findViewById(R.id.login_user_trigger);
        }
    }

    public void initEvent() {
        if (mLoginTrigger != null) {
            mLoginTrigger.setOnClickListener(v -> {
                // Stops here, after checkProfile has shown its read-the-agreement toast, when the
                // box is unchecked.
                if (!checkProfile()) {
                    return;
                }
                SpmManager.click(this, "a2811.b35336.c90237.d186926");
                // The result callback sends success to the presenter login and failure to a toast
                // of the result's text.
                oAuthService.openAuthLite(result -> {
                    if (result.isSuccess()) {
                        onAlipayAuthSuccess(result.getAuthCode());
                    } else {
                        onAlipayAuthFail(result.getToastText());
                    }
                });
            });
        }
    }

    @Override
    protected void onAgreeProfileChanged(boolean isChecked) {
        super.onAgreeProfileChanged(isChecked);
        updateLoginStatus();
    }

    private  void updateLoginStatus() {
        boolean hasCheck = true;
        if (mProfileCheckView != null) {
            hasCheck = mProfileCheckView.isChecked();
        }
        if (mLoginTrigger != null) {
            mLoginTrigger.setEnabled(hasCheck);
            // An unchecked agreement gives a disabled trigger at 0.3 alpha. With no checkbox,
            // hasCheck stays true and the trigger is fully enabled.
            mLoginTrigger.setAlpha(hasCheck ? 1.0f : 0.3f);
        }
    }

    @Override
    public void onAlipayAuthSuccess(String code) {
        mPresenter.oauthLogin(code);
    }

    @Override
    public void onAlipayAuthFail(String describe) {
        // Null or empty failure text shows nothing.
        if (!TextUtils.isEmpty(describe)) {
            FansToastUtil.showBizFailed(describe);
        }
    }

    @Override
    public void onNeedQAccountUpgrade(String authToken, String authCode, AssetStatusModel assetStatusModel) {
        JSONObject bizData = new JSONObject();
        // The type key selects the upgrade variant of the shared dialog class.
        // onHasSendingAssetWhileAlipayAuth builds the same class with the asset-sending variant.
        bizData.put("q_account_dialog_type_key", "q_account_dialog_type_go_upgrade");
        FansDialog dialog = new FansDialog.FansDialogBuilder<FansQAccountUpgradeDialog>(
                FansQAccountUpgradeDialog.class, requireContext())
                .setBizData(bizData).build();
        dialog.show();
        SpmManager.expose(dialog, "a2811.b35336.c91973");
        ((FansQAccountUpgradeDialog) dialog).setConfirmClick(v -> {
            dialog.dismiss();
            // After the upgrade is confirmed, a pending transfer first shows the asset-sending
            // dialog. Otherwise the flow goes straight to phone binding, with authCode passed on
            // as the key for login info.
            if (assetStatusModel.hasSendingStatus) { // 待转账
                onHasSendingAssetWhileAlipayAuth(authToken, authCode);
            } else {
                onAlipayLoginNeedRegister(authToken, authCode);
            }
            SpmManager.click(v, "a2811.b35336.c91973.d190421");
        });
    }

    @Override
    public void onHasSendingAssetWhileAlipayAuth(String authToken, String authCode) {
        JSONObject bizData = new JSONObject();
        bizData.put("q_account_dialog_type_key", "q_account_dialog_type_asset_sending");
        FansDialog dialog = new FansDialog.FansDialogBuilder<FansQAccountUpgradeDialog>(
                FansQAccountUpgradeDialog.class, requireContext())
                .setBizData(bizData).build();
        ((FansQAccountUpgradeDialog) dialog).setConfirmClick(v -> {
            // Confirm continues to phone binding with the same token and key, while cancel just
            // dismisses.
            onAlipayLoginNeedRegister(authToken, authCode);
            SpmManager.click(v, "a2811.b35336.c91975.d190423");
        });
        ((FansQAccountUpgradeDialog) dialog).setCancelClick(v -> {
            dialog.dismiss();
            SpmManager.click(v, "a2811.b35336.c91975.d190424");
        });
        dialog.show();
        SpmManager.expose(dialog, "a2811.b35336.c91975");
        SpmManager.expose(dialog, "a2811.b35336.c91975.d190423");
        SpmManager.expose(dialog, "a2811.b35336.c91975.d190424");
    }

    @Override
    public void onAlipayLoginSuccess(User loginUser) {
        Activity activity = getActivity();
        Intent intent = new Intent();
        if (loginUser != null) {
            intent.putExtra("userInfo", loginUser);
        }
        // onLoginSuccess runs first. The result intent carries the user under userInfo only when
        // the presenter supplied one. setResult must come before onBackPressed so the result is
        // already set when back navigation leaves the page.
        onLoginSuccess();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.onBackPressed();	}

    @Override
    public void onAlipayLoginFail(int code, String describe) {
        FansToastUtil.showBizFailed(describe);
    }

    @Override
    public void onAlipayLoginNeedRegister(String authToken, String keyForLoginInfo) {
        // Opens the SMS page in its phone-binding scenario with an empty phone number. The launch
        // goes through the inherited mActivityLauncher.
        Intent intent = new Intent(getActivity(), SMSInputActivity.class);
        intent.putExtra("scenario", "bindPhoneNumberWhileAlipayLogin");
        intent.putExtra("phone_number", "");
        intent.putExtra("register_token", authToken);
        intent.putExtra("auth_code", keyForLoginInfo);
        mActivityLauncher.launch(intent);
    }
}
