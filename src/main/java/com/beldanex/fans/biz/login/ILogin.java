/*
 * Defines the public contract of the login module. It holds the intent keys used to pass login
 * results and the chosen method, and the LoginKind table mapping each method to an id, tags and
 * the fragment class that shows it. It also holds the callback interfaces for switching methods,
 * broadcast login state and single-attempt results, plus two methods that implementations provide.
 */
package com.beldanex.fans.biz.login;

import com.beldanex.fans.biz.login.page.AlipayLoginFragment;
import com.beldanex.fans.biz.login.page.FansPasswordLoginFragment;
import com.beldanex.fans.biz.login.page.PhonePassportLoginFragment;
import com.beldanex.fans.biz.login.page.PhoneSMSLoginFragment;

/**
 * @desc 登录对外接口
 */
public interface ILogin {

    /**
     * intent中携带的resultcode
     */
    public static final String RESULT_CODE = "resultCode";

    /**
     * intent中放的userInfo
     */
    public static final String RESULT_USER_INFO = "userInfo";

    /**
     * intent中放的token
     */
    public static final String RESULT_TOKEN = "token";

    /**
     * intent中放的是否是sms登录
     */
    public static final String RESULT_FOR_SMS = "isSMSSuccess";

    /**
     * Nonzero code that goes with a login result in an intent.
     */
    public static final int RESULT_LOGIN_CODE = 1000;

    /**
     * 登录方式的tag
     */
    public static final String TAG_LOGIN_WITH_ALIPAY = "login_with_alipay";
    public static final String TAG_LOGIN_WITH_PHONE = "login_with_phone";
    public static final String TAG_LOGIN_WITH_PHONE_SMS = "login_with_phone_SMS";
    public static final String TAG_LOGIN_WITH_FANS = "login_with_fans";

    /**
     * 当前登录kind的intent key
     */
    public static final String INTENT_LOGIN_KIND = "loginKind";

    /**
     * 当前背景图的url intent key
     */
    public static final String INTENT_LOGIN_BG_URL = "loginBGUrl";

    /** 默认的登录方式 */
    public static final LoginKind DEFAULT_LOGIN_KIND = LoginKind.ALIPAY;

    /**
     * Each constant holds a numeric kind, a tag name, a business name and a fragment class. name
     * is not unique: PhoneSMS and PhoneCode share the SMS tag, so only kind or bizName tells them
     * apart.
     */
    enum LoginKind {
        ALIPAY(1, TAG_LOGIN_WITH_ALIPAY, TAG_LOGIN_WITH_ALIPAY, AlipayLoginFragment.class),
        PhoneSMS(2, TAG_LOGIN_WITH_PHONE_SMS, TAG_LOGIN_WITH_PHONE_SMS, PhoneSMSLoginFragment.class),
        PhoneCode(3, TAG_LOGIN_WITH_PHONE_SMS, TAG_LOGIN_WITH_PHONE, PhonePassportLoginFragment.class),
        FANSCode(4, TAG_LOGIN_WITH_FANS, TAG_LOGIN_WITH_FANS, FansPasswordLoginFragment.class);

        private int kind;
        private String name;
        private String bizName;
        /**
         * The fragment class to show for this login method.
         */
        private Class clz;

        LoginKind(int kind, String name, String bizName, Class clz) {
            this.kind = kind;
            this.name = name;
            this.bizName = bizName;
            this.clz = clz;
        }

        public int getKind() {
            return kind;
        }

        public String getName() {
            return name;
        }

        public String getBizName() {
            return bizName;
        }

        public Class getClz() {
            return clz;
        }
    }

    /**
     * 切换登录的回调
     */
    interface ILoginSwitch {
        /**
         * Called with the method the UI should change to.
         */
        void switchLoginType(LoginKind kind);
    }

    /**
     * 登录状态的回调
     */
    interface ILoginListener {
        void onLoginIn();

        void onLoginCancel();

        void onLoginOut();

        /**
         * Separate from onLoginOut, so listeners can treat an expired token differently from a
         * deliberate logout.
         */
        void onTokenExpired();
    }

    /**
     * One login attempt's outcome, for callers that wait on a single login (LoginManager).
     */
    interface Listener {
        void onCancel();

        void onLoginDone();
    }

    /**
     * Lets the implementation release what it holds when the hosting business activity is
     * destroyed.
     */
    void onBizActivityDestroy();

    /**
     * 设置切换登录方式的监听
     */
    void loginStatusListener(ILoginSwitch iLoginSwitch);
}
