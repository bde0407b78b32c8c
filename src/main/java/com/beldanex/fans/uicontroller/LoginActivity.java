package com.beldanex.fans.uicontroller;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.login.ILogin;
import com.beldanex.fans.biz.login.LoginStatusManager;
import com.beldanex.fans.biz.login.page.LoginBaseFragment;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;

/**
 * Hosts the login pages: the kind named by the "loginKind" extra (a LoginKind tag), else the
 * default kind, and swaps pages when one asks to switch. While it is open isLoginOpen answers
 * true; when it finishes, LoginStatusManager's listeners hear a login if the member service is
 * now logged in, else a cancel.
 */
public class LoginActivity extends FansBaseActivity<LoginBaseFragment> implements ILogin.ILoginSwitch {

    private static volatile boolean sLoginOpen;

    private ILogin.LoginKind mLoginKind = ILogin.DEFAULT_LOGIN_KIND;

    public static boolean isLoginOpen() {
        return sLoginOpen;
    }

    /**
     * Callers that start this page set the flag first, so a second caller waits for this page
     * instead of opening another one.
     */
    public static void makeLoginOpen() {
        sLoginOpen = true;
    }

    @Override
    public void onParseArguments(Bundle bundle) {
        super.onParseArguments(bundle);
        String kindName = bundle == null ? null : bundle.getString(ILogin.INTENT_LOGIN_KIND);
        if (!TextUtils.isEmpty(kindName)) {
            for (ILogin.LoginKind kind : ILogin.LoginKind.values()) {
                if (kind.getBizName().equals(kindName)) {
                    mLoginKind = kind;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        makeLoginOpen();
        super.onCreate(savedInstanceState);
        if (mBaseFragment != null) {
            mBaseFragment.loginStatusListener(this);
        }
    }

    @Override
    public int getThemeResId() {
        return R.style.FansLoginTheme;
    }

    @Override
    public Class<? extends LoginBaseFragment> getFragmentClass() {
        return mLoginKind.getClz();
    }

    /**
     * The page's arguments: the extras, with the kind that the page is for.
     */
    private Bundle argsFor(ILogin.LoginKind kind) {
        Bundle extras = super.getBizExtras();
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString(ILogin.INTENT_LOGIN_KIND, kind.getBizName());
        return args;
    }

    @Override
    public LoginBaseFragment instantiateFragment() {
        return (LoginBaseFragment) Fragment.instantiate(this, mLoginKind.getClz().getName(), argsFor(mLoginKind));
    }

    @Override
    public void switchLoginType(ILogin.LoginKind kind) {
        if (kind == null || kind == mLoginKind) {
            return;
        }
        mLoginKind = kind;
        LoginBaseFragment fragment = instantiateFragment();
        fragment.loginStatusListener(this);
        replaceFragment(fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaseFragment != null) {
            mBaseFragment.onBizActivityDestroy();
        }
        if (isFinishing()) {
            sLoginOpen = false;
            MemberService memberService = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
            if (memberService != null && memberService.isLogin()) {
                LoginStatusManager.getInstance().onLoginIn();
            } else {
                LoginStatusManager.getInstance().onLoginCanCel();
            }
        }
    }
}
