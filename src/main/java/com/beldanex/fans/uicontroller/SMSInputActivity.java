package com.beldanex.fans.uicontroller;

import android.os.Bundle;
import android.text.TextUtils;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.basic.container.fragment.IBaseFragment;
import com.beldanex.fans.biz.smscode.ISMS;
import com.beldanex.fans.biz.smscode.InputPhoneNumberFragment;
import com.beldanex.fans.biz.smscode.SMSCodeInputFragment;

/**
 * Hosts the SMS code page for the phone number in the extras ("phone_number", or
 * "phone-number" from links); without a number it first asks for one, and that page opens this
 * screen again with the number.
 */
public class SMSInputActivity extends FansBaseActivity<IBaseFragment> {

    private boolean hasPhoneNumber;

    @Override
    public void onParseArguments(Bundle bundle) {
        super.onParseArguments(bundle);
        hasPhoneNumber = bundle != null && (!TextUtils.isEmpty(bundle.getString(ISMS.INTENT_SMS_PHONE))
                || !TextUtils.isEmpty(bundle.getString(ISMS.INTENT_SMS_PHONE_BACKUP)));
    }

    @Override
    public int getThemeResId() {
        return R.style.FansLoginTheme;
    }

    @Override
    public Class<? extends IBaseFragment> getFragmentClass() {
        return hasPhoneNumber ? SMSCodeInputFragment.class : InputPhoneNumberFragment.class;
    }
}
