/*
 * Base for the login pages. It inflates a subclass's main layout and a row of alternative login
 * entries from view stubs into a shared frame, renders the agreement text with clickable parts,
 * and gates login on an agreement checkbox. The login kind from the arguments decides which entry
 * in the row is hidden. A tap on another entry is parsed from its view tag into a LoginKind and
 * passed to the ILoginSwitch registered through loginStatusListener. The class also serves as the
 * presenter's view: it creates a LoginPresenter and gives no-op defaults for the contract
 * callbacks, except the loading dialog.
 */
package com.beldanex.fans.biz.login.page;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.biz.login.ILogin;
import com.beldanex.fans.biz.login.contract.LoginContract;
import com.beldanex.fans.biz.login.presenter.LoginPresenter;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.AssetStatusModel;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.kui.ProgressDialog;

public abstract class LoginBaseFragment extends BaseMvpFragment<LoginContract.View, LoginContract.Presenter> implements LoginContract.View, ILogin {
    /**
     * Set through loginStatusListener. Until then it is null, and entry taps do nothing.
     */
    protected ILoginSwitch mLoginSwitch;
    /**
     * Kind of the page shown. It is null when the argument names an unknown tag.
     */
    protected LoginKind mLoginKind;

    protected View mLoginMainContainer;
    protected View mLoginMoreContainer;
    protected ProgressDialog mProgressDialog;

    private View mProfileContainView;
    protected CheckBox mProfileCheckView;
    protected View mProfileTipsView;

    @Override
    public void onParseArguments(@Nullable Bundle bundle) {
        super.onParseArguments(bundle);
        // No arguments means PhoneSMS. A bundle without loginKind also ends up as PhoneSMS,
        // because parseCurrentKind maps a null tag to it.
        if(bundle != null) {
            String loginKind = bundle.getString("loginKind");
            mLoginKind = parseCurrentKind(loginKind);
        } else {
            mLoginKind = LoginKind.PhoneSMS;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        int loginMainLayout = getLoginInLayout();
        // A layout id of 0 or less skips inflation and leaves mLoginMainContainer null, which
        // subclass lookups such as initView check for.
        if(loginMainLayout > 0) {
            ViewStub loginMainStub = mContentView.findViewById(R.id.login_base_main_ui_stub);
            if(loginMainStub != null) {
                loginMainStub.setLayoutResource(loginMainLayout);
                // inflate puts the layout in place of the stub and returns its root, which is kept
                // as the container.
                mLoginMainContainer = loginMainStub.inflate();
            }
        }
        int loginMoreLayout = getLoginMoreLayout();
        if(loginMoreLayout > 0) {
            ViewStub loginMoreStub = mContentView.findViewById(R.id.login_base_operator_more);
            if(loginMoreStub != null) {
                loginMoreStub.setLayoutResource(loginMoreLayout);
                mLoginMoreContainer = loginMoreStub.inflate();
            }

        }
        // These three setup steps run before super.onViewCreated, so the stubs are inflated and
        // the checkbox and entry listeners are in place before the base class's own view setup
        // runs.
        initBGShow();
        initProfileInfo();
        initLoginMoreInfo();
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.login_base_framework_layout;
    }

    protected void initBGShow() {
        // showLoading and hideLoading use the dialog built here, and both skip it while it is
        // still null.
        mProgressDialog = new ProgressDialog(requireActivity());

        View loginBaseBackground = mContentView.findViewById(R.id.login_base_bg);
    }

    protected void initProfileInfo() {
        if(mContentView == null) return;
        TextView profileInfoView = mContentView.findViewById(R.id.login_user_profile);
        if(profileInfoView != null) {
            profileInfoView.setText(formatProfileInfo(profileInfoView));
            profileInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        mProfileCheckView = mContentView.findViewById(R.id.login_user_profile_agree);
        mProfileTipsView = mContentView.findViewById(R.id.login_user_profile_tips);
        // Unchecking shows the tips view and checking hides it. The subclass hook
        // onAgreeProfileChanged is then called with the new state.
        mProfileCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    mProfileTipsView.setVisibility(View.GONE);
                } else {
                    mProfileTipsView.setVisibility(View.VISIBLE);
                }
                onAgreeProfileChanged(isChecked);
            }
        });
        mProfileContainView = mContentView.findViewById(R.id.login_user_profile_layout);
        mProfileContainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the agreement row toggles the checkbox, which runs the
                // listener above.
                mProfileCheckView.setChecked(!mProfileCheckView.isChecked());
            }
        });
    }


    /**
     * Styles fixed character ranges of the login_profile_info string. Characters 0 to 6 get the
     * faded color and toggle the checkbox, 6 to 14 open the use-profile page, 14 to 21 open the
     * private-info page, and 6 to 21 are white. The offsets assume the resource text is at least
     * 21 characters long and that its parts line up with them; setSpan throws if the string is
     * shorter.
     */
    private SpannableString formatProfileInfo(final TextView profileShowView) {
        String loginProfileInfo = getString(R.string.login_profile_info);
        SpannableString spannableStringBuilder = new SpannableString(loginProfileInfo);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zero_point_six_white)), 0, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(mProfileCheckView != null) {
                    mProfileCheckView.setChecked(!mProfileCheckView.isChecked());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default link underline and makes the tap highlight transparent.
                ds.setUnderlineText(false);
                if(profileShowView != null) {
                    profileShowView.setHighlightColor(Color.TRANSPARENT);
                }
            }
        }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PageRouteManager.gotoUseProfile(requireActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                if(profileShowView != null) {
                    profileShowView.setHighlightColor(Color.TRANSPARENT);
                }
            }
        }, 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PageRouteManager.gotoPrivateInfo(requireActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                if(profileShowView != null) {
                    profileShowView.setHighlightColor(Color.TRANSPARENT);
                }
            }
        }, 14, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The two link parts get their white from this span. Their ClickableSpans set no color,
        // because updateDrawState is overridden without the default link styling.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 6, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public int getLoginMoreLayout() {
        return R.layout.login_user_choose_more_default;
    }

    protected void initLoginMoreInfo() {
        if(mContentView == null) return;
        // One listener serves every entry. The view's String tag is parsed to a LoginKind, and a
        // non-null kind is logged and then passed to mLoginSwitch.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if(tag == null || !(tag instanceof String)) return;
                LoginKind kind = parseCurrentKind((String) tag);
                if(kind != null && mLoginSwitch != null) {
                    switchLoginSpmEvent(kind);
                    mLoginSwitch.switchLoginType(kind);
                }
            }
        };
        View alipayView = mContentView.findViewWithTag("login_with_alipay");
        if(alipayView != null) {
            alipayView.setOnClickListener(clickListener);
        }
        View phoneNumberView = mContentView.findViewWithTag("login_with_phone");
        if(phoneNumberView != null) {
            phoneNumberView.setOnClickListener(clickListener);
        }
        View phoneSMSView = mContentView.findViewWithTag("login_with_phone_SMS");
        if(phoneSMSView != null) {
            phoneSMSView.setOnClickListener(clickListener);
        }
        View passwordView = mContentView.findViewWithTag("login_with_fans");
        if(passwordView != null) {
            passwordView.setOnClickListener(clickListener);
            // The login_with_fans entry is hidden whatever the current kind is.
            passwordView.setVisibility(View.GONE);
        }
        if(mLoginKind != null) {
            // Finds the entry for the current kind by its tag, records its index among its
            // siblings, then hides it and drops its listener.
            View currentView = mContentView.findViewWithTag(mLoginKind.getName());
            if(currentView != null) {
                ViewGroup parentView = (ViewGroup) currentView.getParent();
                int currentPosition = -1;
                for(int i = 0; i < parentView.getChildCount(); i ++) {
                    if(parentView.getChildAt(i) == currentView) {
                        currentPosition = i;
                        break;
                    }
                }
                currentView.setVisibility(View.GONE);
                currentView.setOnClickListener(null);
                if(currentPosition == 0 || currentPosition == parentView.getChildCount()) {
                    //当隐藏的是第一个或者是最后一个View时，另一个view的左边距需要置为0
                    int anotherPosition;
                    if(currentPosition == 0) {
                        anotherPosition = currentPosition + 1;
                    } else {
                        anotherPosition = currentPosition;
                    }
                    // For a hidden entry at index 0, the child at index 1 gets a left margin of 0,
                    // so the row does not start with a gap. Its layout params must be LinearLayout
                    // params, or the cast fails.
                    View anotherView = parentView.getChildAt(anotherPosition);
                    if(anotherView != null) {
                        LinearLayout.LayoutParams layoutPrams = (LinearLayout.LayoutParams) anotherView.getLayoutParams();
                        layoutPrams.leftMargin = 0;
                        anotherView.setLayoutParams(layoutPrams);
                    }
                }
            }
        }

    }

    /**
     * Only two switches are logged: ALIPAY to PhoneSMS and PhoneSMS to ALIPAY. Any other pair
     * leaves the id empty and logs nothing.
     */
    private void switchLoginSpmEvent(LoginKind kind) {
        String loginSpmId = "";
        if (LoginKind.ALIPAY.equals(mLoginKind) && kind.equals(LoginKind.PhoneSMS)) {
            loginSpmId = "a2811.b35336.c90237.d186927";
        } else if (LoginKind.PhoneSMS.equals(mLoginKind) && kind.equals(LoginKind.ALIPAY)) {
            loginSpmId = "a2811.b35336.c90239.d186932";
        }
        if (!TextUtils.isEmpty(loginSpmId)) {
            SpmManager.click(this, loginSpmId);
        }
    }

    /**
     * 由登陆的子类进行实现
     */
    public abstract int getLoginInLayout();

    /**
     * A null tag maps to PhoneSMS. An unknown tag returns null, which the click listener ignores
     * and which leaves mLoginKind null, so no entry is hidden.
     */
    protected LoginKind parseCurrentKind(String currentTag) {
        if(currentTag == null) {
            return LoginKind.PhoneSMS;
        }
        LoginKind loginKind = null;
        switch (currentTag) {
            case "login_with_alipay":
                loginKind = LoginKind.ALIPAY;
                break;
            case "login_with_phone":
                loginKind = LoginKind.PhoneCode;
                break;
            case "login_with_phone_SMS":
                loginKind = LoginKind.PhoneSMS;
                break;
            case "login_with_fans":
                loginKind = LoginKind.FANSCode;
                break;
            default:
                break;
        }
        return loginKind;
    }

    /**
     * Returns whether login may proceed, and shows the read-the-agreement toast when the box is
     * unchecked.
     */
    protected boolean checkProfile() {
        if(mProfileCheckView == null) {
            //当不展示隐私选择框时，默认返回true
            return true;
        }
        if(!mProfileCheckView.isChecked()) {
            FansToastUtil.showShortOk(getString(R.string.login_profile_read_tips));
        }
        return mProfileCheckView.isChecked();
    }
    /**
     * Hook called after each checkbox change. AlipayLoginFragment overrides it to refresh its
     * trigger.
     */
    protected void onAgreeProfileChanged(boolean isChecked) {
    }

    @Override
    public void loginStatusListener(ILoginSwitch loginSwitch) {
        mLoginSwitch = loginSwitch;
    }

    @Override
    public void onBizActivityDestroy() {
        // Clears the static S_LAST_PHONE_INPUT of PhoneSMSLoginFragment, so its value does not
        // outlive the hosting activity.
        PhoneSMSLoginFragment.S_LAST_PHONE_INPUT = null;
    }

    @Override
    public LoginContract.Presenter onCreatePresenter() {
        // Each login fragment gets its own LoginPresenter, with this fragment as its view through
        // getBaseView.
        return new LoginPresenter();
    }

    @Override
    public LoginContract.View getBaseView() {
        return this;
    }

    /**
     * The contract callbacks from here on are no-ops. Each page overrides the ones its flow uses,
     * as AlipayLoginFragment does for the OAuth ones.
     */
    @Override
    public void onRequestCodeSuccess(String phoneNumber) {

    }

    @Override
    public void onRequestCodeError(String code, String describe) {

    }

    @Override
    public void onAlipayAuthSuccess(String code) {

    }

    @Override
    public void onAlipayAuthFail(String describe) {

    }

    @Override
    public void onNeedQAccountUpgrade(String authToken, String assetKeyForLoginInfo, AssetStatusModel assetStatusModel) {

    }

    @Override
    public void onHasSendingAssetWhileAlipayAuth(String authToken, String keyForLoginInfo) {

    }

    @Override
    public void forbidSendSmsLogin() {

    }

    @Override
    public void autoFillPhoneNumber(String phoneNumber) {

    }

    @Override
    public void onAlipayLoginSuccess(User loginUser) {
        
    }

    @Override
    public void onAlipayLoginFail(int code, String describe) {
        
    }

    @Override
    public void onAlipayLoginNeedRegister(String authToken, String keyForLoginInfo) {
        
    }

    @Override
    public void showLoading() {
        if(mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

}
