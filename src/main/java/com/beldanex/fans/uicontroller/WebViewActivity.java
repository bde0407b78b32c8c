/*
 * The page url is settled once by onParseArguments and read by getBizExtras and getFragmentClass,
 * so both reflect the extras only after parsing has run. The url reaches FansWebFragment as the
 * url entry of its extras.
 */
package com.beldanex.fans.uicontroller;

import android.os.Bundle;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.IFans;
import com.beldanex.fans.biz.main.FansWebFragment;
import com.beldanex.fans.util.CommonPageUtil;

/**
 * Shows an agreement page in the H5 container: the "userAgreeType" extra names it
 * (gotoUseProfile, gotoPrivateInfo), or a "url" extra gives it. With neither it closes.
 */
public class WebViewActivity extends FansBaseActivity<FansWebFragment> {

    private String url;

    @Override
    public void onParseArguments(Bundle bundle) {
        super.onParseArguments(bundle);
        // A null bundle leaves url null, so getFragmentClass offers no fragment.
        if (bundle == null) {
            return;
        }
        String type = bundle.getString(IFans.USER_AGREE_TYPE);
        // A known agreement type wins over a url extra: gotoPrivateInfo with a url extra still
        // loads PRIVATEINFO_URL.
        if (IFans.GO_TO_USE_PROFILE.equals(type)) {
            url = CommonPageUtil.USEPROFILE_URL;
        } else if (IFans.GO_TO_PRIVATE_INFO.equals(type)) {
            url = CommonPageUtil.PRIVATEINFO_URL;
        } else {
            url = bundle.getString(IFans.APP_WEB_PARM_URL);
        }
    }

    @Override
    protected Bundle getBizExtras() {
        Bundle extras = super.getBizExtras();
        // The url goes into a copy, so the bundle from the base class is left as it was.
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        if (url != null) {
            args.putString(IFans.APP_WEB_PARM_URL, url);
        }
        return args;
    }

    @Override
    public Class<? extends FansWebFragment> getFragmentClass() {
        return url == null ? null : FansWebFragment.class;
    }
}
