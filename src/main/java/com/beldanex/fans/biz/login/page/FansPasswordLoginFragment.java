/*
 * Reuses the phone-and-password login page for a password variant. The switch control is hidden,
 * and the number field gets input kind 0 with the login_with_fans_id_tint hint. The login button
 * is enabled only while both the number and the password field report isConditionFit.
 */
package com.beldanex.fans.biz.login.page;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.beldanex.fans.R;

public class FansPasswordLoginFragment extends PhonePassportLoginFragment {

    @Override
    public void onViewInflated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewInflated(contentView, savedInstanceState);
        // Hidden with INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (mLoginSwitchType != null) {
            mLoginSwitchType.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void changeShowInfoContent() {
        super.changeShowInfoContent();
        if (mLoginNumber != null) {
            mLoginNumber.setInputKind(0);
            mLoginNumber.setHintText(getResources().getString(R.string.login_with_fans_id_tint));
        }
    }

    @Override
    protected View.OnClickListener getLoginTriggerListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoginNumber != null && mLoginNumber.isConditionFit() && mLoginPassport != null && mLoginPassport.isConditionFit()) {

                }
            }
        };
    }

    @Override
    public void triggerInputSizeChanged(View view, boolean hasFocus, int size) {
        boolean hasNumberFit = false;
        if (mLoginNumber != null && mLoginNumber.isConditionFit() && mLoginPassport != null && mLoginPassport.isConditionFit()) {
            hasNumberFit = true;
        }
        mLoginTrigger.setEnabled(hasNumberFit);
        mLoginTrigger.setAlpha(hasNumberFit ? 1.0f : 0.3f);
    }

    @Override
    protected View.OnClickListener getLoginSwitchListener() {
        return null;
    }

}
