/*
 * Implements the member service as a process-wide singleton that wraps the user RPC facade, keeps
 * local login history and tells registered listeners about login changes. Each network call is
 * packed into a RequestWrapper subclass whose call() runs the blocking RPC, turns the
 * UserInfoModel into a User, records success in the login history and then reports to the caller's
 * callback. The last item of the login history is treated as the current session, and the volatile
 * isLogin flag mirrors it. Password calls first go through the crypto service and only reach the
 * network once encryption succeeds. Keep-alive calls are throttled by a timestamp kept in
 * SharedPreferences.
 */
package com.beldanex.fans.foundation.member;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.NativeResultCallback;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.crypto.CryptoResult;
import com.beldanex.fans.framework.service.crypto.CryptoService;
import com.beldanex.fans.framework.service.member.LoginHistoryItem;
import com.beldanex.fans.framework.service.member.LoginWay;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.MemberServiceListener;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.member.callback.CheckOperationPasswordCallback;
import com.beldanex.fans.framework.service.member.callback.ConfirmUnsubscribeAccountCallback;
import com.beldanex.fans.framework.service.member.callback.FetchUserInfoCallback;
import com.beldanex.fans.framework.service.member.callback.GetUserInfoCallback;
import com.beldanex.fans.framework.service.member.callback.KeepAliveCallback;
import com.beldanex.fans.framework.service.member.callback.LoadLoginHistoryCallback;
import com.beldanex.fans.framework.service.member.callback.LoginCallback;
import com.beldanex.fans.framework.service.member.callback.OAuthLoginCallback;
import com.beldanex.fans.framework.service.member.callback.RegisterAndLoginWithAlipayCallback;
import com.beldanex.fans.framework.service.member.callback.SetOperationPasswordCallback;
import com.beldanex.fans.framework.service.network.NetworkService;
import com.beldanex.fans.framework.service.network.RequestWrapper;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.UserInfoModel;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileConfirmUnsubscribeAccountRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileRegisterAndLoginWithAlipayRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileSetOperationPasswordRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileVerifyOauthAndLoginRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileVerifyOperationPasswordRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileVerifySmsAndLoginRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.ConfirmUnsubscribeAccountResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.FetchUserInfoResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.KeepAliveResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.LogoutResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.RegisterAndLoginWithAlipayResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.SetOperationPasswordResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.VerifyOauthAndLoginResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.VerifyOperationPasswordResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.VerifySmsAndLoginResult;
import com.beldanex.fans.security.RpcSigner;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.opensdk.util.ThreadExecutor;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Needs the network and crypto micro services at construction time; when either is missing, each
 * public call reports a no-service result to its callback instead of throwing.
 */
public class DefaultMemberService implements MemberService {
    private static final Logger logger = LogManager.getLogger(DefaultMemberService.class);
    /**
     * SharedPreferences file and key for the time of the last successful keep-alive, in epoch
     * milliseconds.
     */
    private static final String SHARED_PREFERENCES_NAME_KEEP_ALIVE = "keep_alive";
    private static final String SHARED_PREFERENCES_KEY_TIMESTAMP = "timestamp";
    private final UserService userService;
    /**
     * The source of every "who is logged in" answer: the queries read its last item, and the
     * login, logout and unsubscribe paths write to it.
     */
    private final LoginHistoryRepository loginHistoryRepository = new LoginHistoryRepository();
    /**
     * Copy-on-write, so notify loops can iterate while other threads register or unregister
     * listeners without a ConcurrentModificationException.
     */
    private List<MemberServiceListener> listenerList;
    /**
     * Volatile because the request wrappers write it on RPC threads and callers of isLogin() read
     * it on any thread.
     */
    private volatile boolean isLogin;
    /**
     * A field initializer, so it runs before the constructor body that reads it to build
     * userService.
     */
    private final NetworkService networkService = (NetworkService) MicroContextFactory.getInstance()
            .findService(MicroServiceType.NETWORK);

    private final CryptoService cryptoService;

    /**
     * Private so that only Holder can create the instance; a null userService is kept and logged
     * rather than failing construction.
     */
    private DefaultMemberService() {
        if (networkService != null) {
            userService = networkService.createService(UserService.class);
        } else {
            userService = null;
            logger.error("NetworkService and myUserService is null!");
        }
        cryptoService = (CryptoService) MicroContextFactory.getInstance()
                .findService(MicroServiceType.CRYPTO);
        // Seeds the login flag from the saved history, so a session persisted by an earlier
        // process start counts as logged in.
        isLogin = getCurrentUserInfo() != null;
        listenerList = new CopyOnWriteArrayList<>();
    }

    /**
     * The Holder class is loaded, and the instance built, on the first call here; the JVM's class
     * initialization runs that construction exactly once.
     */
    public static DefaultMemberService getInstance() {
        return Holder.instance;
    }

    /**
     * Sends the phone number, SMS code and device id; on success the wrapper saves a PHONE_NUMBER
     * history item and notifies listeners before the callback fires.
     */
    @Override
    public void verifySmsAndLogin(String phoneNumber, String smsCode, String deviceId,
                                  LoginCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new VerifySmsAndLoginRequestWrapper(phoneNumber, smsCode, deviceId, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Unlike getCurrentUserInfo, this hands back the last user even when that entry was marked
     * LOGIN_INVALID, and it answers synchronously on the caller's thread.
     */
    @Override
    public void getUserInfo(GetUserInfoCallback callback) {
        LinkedList<LoginHistoryItem> loginHistorys = loginHistoryRepository.loadAllItems();
        if (loginHistorys == null || loginHistorys.size() <= 0) {
            callback.onReceive(null);
        } else {
            LoginHistoryItem loginHistoryItem = loginHistorys.getLast();
            callback.onReceive(loginHistoryItem.getUser());
        }
    }

    /**
     * Returns null for an empty history or when the last item is a logout marker, which is how
     * clearLoginStatus hides a signed-out user.
     */
    @Override
    public User getCurrentUserInfo() {
        LinkedList<LoginHistoryItem> loginHistorys = loginHistoryRepository.loadAllItems();
        if (loginHistorys == null || loginHistorys.size() <= 0) {
            return null;
        } else {
            LoginHistoryItem loginHistoryItem = loginHistorys.getLast();
            if (loginHistoryItem.getLoginWay() != LoginWay.LOGIN_INVALID){
                return loginHistoryItem.getUser();
            }
            return null;
        }
    }

    /**
     * Ignores the login way, so it still finds the most recently saved user after logout, for
     * example to prefill a login screen.
     */
    @Override
    public User getLastUserInfo() {
        LinkedList<LoginHistoryItem> loginHistorys = loginHistoryRepository.loadAllItems();
        if (loginHistorys == null || loginHistorys.size() <= 0) {
            return null;
        } else {
            LoginHistoryItem loginHistoryItem = loginHistorys.getLast();
            return loginHistoryItem.getUser();
        }
    }

    /**
     * The wrapper refreshes the stored user on success, so later getCurrentUserInfo calls see the
     * server's latest profile.
     */
    @Override
    public void fetchUserInfo(FetchUserInfoCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new FetchUserInfoWrapper(callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * Reads the history on a new thread per call, and the callback runs on that thread, not the
     * caller's.
     */
    @Override
    public void loadLoginHistory(LoadLoginHistoryCallback callback) {
        Thread thread = new Thread(() -> callback.onReceive(loginHistoryRepository.loadAllItems()),
                "load-login_history");
        thread.start();
    }

    /**
     * Local login state is cleared inside the wrapper whatever the server answers, so a failed
     * logout RPC still signs the user out locally.
     */
    @Override
    public void logout(NativeResultCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new LogoutRequestWrapper(callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult());
        }
    }

    /**
     * The token and scenario go straight to the wrapper; the scenario picks the request type sent
     * to the server.
     */
    @Override
    public void setOperationPassword(String password, String token, SetOperationPasswordScenario scenario, SetOperationPasswordCallback callback) {
        if (cryptoService == null || networkService == null) {
            callback.onReceive(NativeResult.buildNoServiceResult());
            return;
        }

        // The plain password never leaves this method: only the encrypted text returned by the
        // crypto service reaches the RPC, and any non-SUCCESS result ends with an unknown-error
        // result.
        cryptoService.encryptText(password, (result, hashedPassword) -> {
            if (result == CryptoResult.SUCCESS) {
                networkService.asyncRpcCall(new SetOperationPasswordRequestWrapper(hashedPassword, token, scenario, callback));
            } else {
                callback.onReceive(NativeResult.buildUnknownErrorResult());
            }
        });
    }

    /**
     * Same encrypt-then-call path as setOperationPassword; on success the callback receives the
     * server's token alongside the result.
     */
    @Override
    public void verifyOperationPassword(String password, CheckOperationPasswordCallback callback) {
        if (cryptoService == null || networkService == null) {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
            return;
        }

        cryptoService.encryptText(password, (result, hashedPassword) -> {
            if (result == CryptoResult.SUCCESS) {
                networkService.asyncRpcCall(new VerifyOperationPasswordRequestWrapper(hashedPassword, callback));
            } else {
                callback.onReceive(NativeResult.buildUnknownErrorResult(), null);
            }
        });
    }

    /**
     * Throttled to at most one successful call per day; when nothing is sent because no user is
     * current or the last success is recent, the callback is never invoked.
     */
    @Override
    public void keepAlive(KeepAliveCallback callback) {
        if (getCurrentUserInfo() == null) {
            return;
        }

        // A stored timestamp of 0 means no keep-alive has ever succeeded, so the first call after
        // install always goes out.
        if (neverKeepAliveBefore() || keepAliveMoreThan1DayBefore()) {
            if (networkService != null) {
                networkService.asyncRpcCall(new KeepAliveRequestWrapper(result -> {
                    logger.error("keepAlive, result: " + result);
                    if (result.isSuccess()) {
                        // Only success moves the timestamp forward, so a failed call is retried on
                        // the next keepAlive invocation instead of waiting a day.
                        setKeepAliveTimestamp();
                    }
                    if (callback != null) {
                        callback.onReceive(result);
                    }
                }));
            } else if (callback != null) {
                callback.onReceive(NativeResult.buildNoServiceResult());
            }
        }
    }

    /**
     * commit() writes synchronously; this runs inside the RPC callback, not on the caller's
     * thread.
     */
    private void setKeepAliveTimestamp() {
        Context context = BaseUtil.getBaseContext();
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME_KEEP_ALIVE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long now = System.currentTimeMillis();
        editor.putLong(SHARED_PREFERENCES_KEY_TIMESTAMP, now);
        editor.commit();
        logger.error("setKeepAliveTimestamp: " + now);
    }

    /**
     * Falls back to 0 when the key is missing, which neverKeepAliveBefore reads as never.
     */
    private long getKeepAliveTimestamp() {
        Context context = BaseUtil.getBaseContext();
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME_KEEP_ALIVE, Context.MODE_PRIVATE);
        long timeStamp = sp.getLong(SHARED_PREFERENCES_KEY_TIMESTAMP, 0);
        logger.error("getKeepAliveTimestamp: " + timeStamp);
        return timeStamp;
    }

    private boolean neverKeepAliveBefore() {
        return getKeepAliveTimestamp() == 0;
    }

    /**
     * Example: stored 1,000 and now 86,401,001 gives a gap of 86,400,001 ms, more than one day
     * (86,400,000 ms), so it returns true; a gap of exactly one day returns false.
     */
    private boolean keepAliveMoreThan1DayBefore() {
        long timeStamp = getKeepAliveTimestamp();
        if (timeStamp > 0 && System.currentTimeMillis() - timeStamp > TimeUnit.DAYS.toMillis(1)) {
            return true;
        }
        return false;
    }


    /**
     * Sends the auth code; an unknown account gets a register token back in the callback, which
     * registerAndLoginWithAlipay then uses.
     */
    @Override
    public void oAuthLogin(String authCode, OAuthLoginCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new OAuthLoginRequestWrapper(authCode, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null, null, null);
        }
    }

    /**
     * Finishes OAuth sign-up by sending the earlier register token and auth code with a phone
     * number and SMS code; success is recorded as OPEN_AUTHORIZATION.
     */
    @Override
    public void registerAndLoginWithAlipay(String token, String authCode, String phoneNumber, String smsCode, RegisterAndLoginWithAlipayCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new RegisterAndLoginWithAlipayRequestWrapper(token, authCode, phoneNumber, smsCode, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null);
        }
    }

    /**
     * On success the wrapper marks the current user invalid in the history and fires the
     * unsubscribe notification instead of the logout one.
     */
    @Override
    public void confirmUnsubscribeAccount(String token, String type, ConfirmUnsubscribeAccountCallback callback) {
        if (networkService != null) {
            networkService.asyncRpcCall(new ConfirmUnsubscribeAccountRequestWrapper(token, type, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult());
        }
    }

    /**
     * Ignores null and listeners already present, so a listener registered twice is still notified
     * only once per event.
     */
    @Override
    public void registerListener(MemberServiceListener listener) {
        if (listener != null && !listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    @Override
    public void unregisterListener(MemberServiceListener listener) {
        if (listener == null) {
            return;
        }
        listenerList.remove(listener);
    }

    /**
     * Sets the flag before dispatch so a listener that checks isLogin() sees true; each listener
     * runs as its own task on ThreadExecutor, so one slow listener does not hold up the others or
     * the RPC thread.
     */
    private void notifyLogin(User user) {
        isLogin = true;
        for (MemberServiceListener listener : listenerList) {
            if (listener != null) {
                ThreadExecutor.getInstance().submit(() -> {
                    listener.onLogin(user);
                });
            }
        }
    }

    /**
     * Same dispatch pattern as notifyLogin but clears the flag first.
     */
    private void notifyLogout(User user) {
        isLogin = false;
        for (MemberServiceListener listener : listenerList) {
            if (listener != null) {
                ThreadExecutor.getInstance().submit(() -> {
                    listener.onLogout(user);
                });
            }
        }
    }

    /**
     * Clears the flag and dispatches onConfirmUnsubscribeAccount per listener on ThreadExecutor.
     */
    private void notifyConfirmUnsubscribeAccount(User user) {
        isLogin = false;
        for (MemberServiceListener listener : listenerList) {
            if (listener != null) {
                ThreadExecutor.getInstance().submit(() -> {
                    listener.onConfirmUnsubscribeAccount(user);
                });
            }
        }
    }

    /**
     * Appends the user with LOGIN_INVALID rather than deleting history, so getLastUserInfo can
     * still return the user while getCurrentUserInfo returns null.
     */
    public void clearLoginStatus(User user) {
        isLogin = false;
        saveLoginHistory(user, LoginWay.LOGIN_INVALID);
    }

    @Override
    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Every login, logout and unsubscribe passes through here, and the repository decides how
     * items are stored and ordered.
     */
    private void saveLoginHistory(User user, LoginWay loginWay) {
        LoginHistoryItem item = new LoginHistoryItem(user, loginWay);
        loginHistoryRepository.addItem(item);
    }

    /**
     * Returns null for a null model, so callers may pass a null User to the history and to
     * callbacks.
     */
    private static User convert2User(UserInfoModel userInfoModel) {
        if (userInfoModel == null) {
            return null;
        }

        User user = new User();
        user.setUserIdentifier(userInfoModel.userId);
        user.setAvatarUrl(userInfoModel.avatarUrl);
        user.setNickName(userInfoModel.nickname);
        user.setPhoneNumber(userInfoModel.phoneNumber);
        user.setDesensitizedPhoneNumber(userInfoModel.desensitizedPhoneNumber);
        // The server sends these flags as nullable integers; only 1 means true, so null, 0 or 2
        // all become false.
        user.setHasLoginPassword(userInfoModel.hasLoginPassword != null && userInfoModel.hasLoginPassword == 1);
        user.setHasOperationPassword(userInfoModel.hasOperationPassword != null && userInfoModel.hasOperationPassword == 1);
        user.setRealNameVerified(userInfoModel.isRealNameVerified != null && userInfoModel.isRealNameVerified == 1);
        user.setAlipayAccountName(userInfoModel.alipayAccountName);
        user.setApprovalStatus(userInfoModel.approvalStatus);
        user.setExtParam(userInfoModel.extParam);
        return user;
    }

    /**
     * Initialization-on-demand holder: the instance is built when this nested class is first
     * loaded.
     */
    private static final class Holder {
        private static final DefaultMemberService instance = new DefaultMemberService();
    }

    /**
     * Carries the SMS login arguments to call(), which does the RPC and the bookkeeping after it.
     */
    private class VerifySmsAndLoginRequestWrapper extends RequestWrapper {
        private final String phoneNumber;
        private final String smsCode;
        private final String deviceId;
        private final LoginCallback callback;

        public VerifySmsAndLoginRequestWrapper(String phoneNumber,
                                               String smsCode,
                                               String deviceId,
                                               LoginCallback callback) {
            super(callback);
            this.phoneNumber = phoneNumber;
            this.smsCode = smsCode;
            this.deviceId = deviceId;
            this.callback = callback;
        }

        @Override
        public Void call() {
            MobileVerifySmsAndLoginRequest api = new MobileVerifySmsAndLoginRequest();
            api.phoneNumber = phoneNumber;
            api.smsCode = smsCode;
            api.deviceId = deviceId;

            // Blocking call to the user facade; the result fields below are read without a null
            // check.
            VerifySmsAndLoginResult result = userService.verifySmsAndLogin(api);
            User user = convert2User(result.userInfo);
            // The user is converted before the status check so the callback gets whatever profile
            // came back even on a business failure, while history and listeners change only on
            // success.
            if (result.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                saveLoginHistory(user, LoginWay.PHONE_NUMBER);
                notifyLogin(user);
            }
            // Runs after saveLoginHistory and notifyLogin, so a caller that queries the service
            // from this callback already sees the new session.
            callback.onReceive(new NativeResult(result), user);
            return null;
        }
    }

    /**
     * Fetches the profile and, on success, also passes a value from its extension parameters to
     * RpcSigner.
     */
    private class FetchUserInfoWrapper extends RequestWrapper {
        private FetchUserInfoCallback callback;

        public FetchUserInfoWrapper(FetchUserInfoCallback callback) {
            super(callback);
            this.callback = callback;
        }

        /**
         * Overwrites the stored user via updateUser instead of adding a history item, so the login
         * way of the current entry is kept.
         */
        @Override
        public Void call() {
            FetchUserInfoResult result = userService.fetchUserInfo();
            User user = convert2User(result.UserInfo);
            if (result.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                loginHistoryRepository.updateUser(user);
                // The extension map is optional; with no map nothing is passed to RpcSigner.
                if (result.UserInfo != null && result.UserInfo.extParam != null) {
                    String signByteCode = result.UserInfo.extParam.get("signByteCode");
                    // Any exception from RpcSigner is only reported as an analytics event, so the
                    // fetch still reports its normal result to the callback.
                    try {
                        RpcSigner.activeByteCode(signByteCode);
                    } catch (Exception e) {
                        MPLogger.event("rpc_sign_bytecode_exception");
                    }
                }
            }
            // The user handed over is null when both the result and its profile are missing.
            callback.onReceive(new NativeResult(result), result == null ? null : user);
            return null;
        }
    }

    /**
     * Calls the server logout, then clears local state and notifies listeners whatever the result
     * holds.
     */
    private class LogoutRequestWrapper extends RequestWrapper {
        private final NativeResultCallback callback;

        public LogoutRequestWrapper(NativeResultCallback callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public Void call() {
            LogoutResult result = userService.logout();

            // Read before clearLoginStatus, because afterwards getCurrentUserInfo returns null and
            // listeners would receive no user.
            User user = getCurrentUserInfo();
            clearLoginStatus(user);
            notifyLogout(user);

            if (callback != null) {
                callback.onReceive(new NativeResult(result));
            }
            return null;
        }
    }

    /**
     * Sends the already-encrypted password and hands the server's token to the callback on any
     * outcome.
     */
    private class VerifyOperationPasswordRequestWrapper extends RequestWrapper {
        private final String hashedPassword;
        private final CheckOperationPasswordCallback callback;

        public VerifyOperationPasswordRequestWrapper(String hashedPassword, CheckOperationPasswordCallback callback) {
            super(callback);
            this.hashedPassword = hashedPassword;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileVerifyOperationPasswordRequest api = new MobileVerifyOperationPasswordRequest();
            api.password = hashedPassword;

            VerifyOperationPasswordResult result = userService.verifyOperationPassword(api);
            callback.onReceive(new NativeResult(result), result.token);
            return null;
        }
    }

    /**
     * Sets a new operation password, tagging the request with a type derived from the verification
     * scenario.
     */
    private class SetOperationPasswordRequestWrapper extends RequestWrapper {

        private final String hashedPassword;
        private final String token;
        private final SetOperationPasswordScenario scenario;
        private final SetOperationPasswordCallback callback;

        public SetOperationPasswordRequestWrapper(String hashedPassword, String token, SetOperationPasswordScenario scenario, SetOperationPasswordCallback callback) {
            super(callback);
            this.hashedPassword = hashedPassword;
            this.token = token;
            this.scenario = scenario;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileSetOperationPasswordRequest api = new MobileSetOperationPasswordRequest();
            api.password = hashedPassword;
            api.token = token;

            // OLD_PASSWORD_VERIFY and THREE_FACTOR both map to "system", FACE_VERIFY to
            // "realPerson"; any other scenario leaves api.type at whatever the request object was
            // created with.
            switch (this.scenario) {
                case OLD_PASSWORD_VERIFY:
                case THREE_FACTOR:
                    api.type = "system";
                    break;
                case FACE_VERIFY:
                    api.type = "realPerson";
                    break;
            }

            logger.error("type: " + api.type);
            SetOperationPasswordResult result = userService.setOperationPassword(api);
            callback.onReceive(new NativeResult(result));
            return null;
        }
    }

    /**
     * The timestamp logic lives in the lambda passed from keepAlive; this wrapper only makes the
     * RPC and forwards the result.
     */
    private class KeepAliveRequestWrapper extends RequestWrapper {
        KeepAliveCallback callback;

        public KeepAliveRequestWrapper(KeepAliveCallback callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            KeepAliveResult keepAliveResult = userService.keepAlive();

            if (callback != null) {
                callback.onReceive(new NativeResult(keepAliveResult));
            }
            return null;
        }
    }

    /**
     * Login type is fixed to "alipay"; the callback gets the register token and asset status as
     * well as the user.
     */
    private class OAuthLoginRequestWrapper extends RequestWrapper {

        private final String authCode;
        private final OAuthLoginCallback callback;

        public OAuthLoginRequestWrapper(String authCode, OAuthLoginCallback callback) {
            super(callback);
            this.authCode = authCode;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileVerifyOauthAndLoginRequest api = new MobileVerifyOauthAndLoginRequest();
            api.oauthCode = authCode;
            // Fixed value, so this wrapper only serves that one OAuth provider.
            api.loginType = "alipay";
            VerifyOauthAndLoginResult result = userService.verifyOauthAndLogin(api);

            User user = convert2User(result.userInfo);
            if (result.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                saveLoginHistory(user, LoginWay.OPEN_AUTHORIZATION);
                notifyLogin(user);
            }
            // Called on failure too, when the register token is what the caller needs to continue
            // to registration.
            callback.onReceive(new NativeResult(result), result.registerToken, result.assetStatusModel, user);
            return null;

        }
    }

    /**
     * Completes OAuth sign-up and, on success, records the session the same way as OAuth login.
     */
    private class RegisterAndLoginWithAlipayRequestWrapper extends RequestWrapper {
        private final String token;
        private final String authCode;
        private final String phoneNumber;
        private final String smsCode;

        private final RegisterAndLoginWithAlipayCallback callback;

        public RegisterAndLoginWithAlipayRequestWrapper(String token, String authCode,
                                                        String phoneNumber, String smsCode,
                                                        RegisterAndLoginWithAlipayCallback callback) {
            super(callback);
            this.token = token;
            this.authCode = authCode;
            this.phoneNumber = phoneNumber;
            this.smsCode = smsCode;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileRegisterAndLoginWithAlipayRequest request = new MobileRegisterAndLoginWithAlipayRequest();
            request.registerToken = token;
            request.oauthCode = authCode;
            request.phoneNumber = phoneNumber;
            request.smsCode = smsCode;

            RegisterAndLoginWithAlipayResult result = userService.registerAndLoginWithAlipay(request);

            User user = convert2User(result.userInfo);
            if (result.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                saveLoginHistory(user, LoginWay.OPEN_AUTHORIZATION);
                notifyLogin(user);
            }
            callback.onReceive(new NativeResult(result), user);
            return null;

        }
    }

    /**
     * Sends the unsubscribe token and type; local state changes only on a successful result.
     */
    private class ConfirmUnsubscribeAccountRequestWrapper extends RequestWrapper {
        private final String token;
        private final String type;
        private final ConfirmUnsubscribeAccountCallback callback;

        public ConfirmUnsubscribeAccountRequestWrapper(String token, String type, ConfirmUnsubscribeAccountCallback callback) {
            super(callback);
            this.token = token;
            this.type = type;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileConfirmUnsubscribeAccountRequest api = new MobileConfirmUnsubscribeAccountRequest();
            api.token = token;
            api.type = type;

            ConfirmUnsubscribeAccountResult result = userService.confirmUnsubscribeAccount(api);
            // The current user is read before it is cleared, so the unsubscribe listeners still
            // receive that user; a failed result leaves the session untouched.
            if (result.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                User user = getCurrentUserInfo();
                clearLoginStatus(user);
                notifyConfirmUnsubscribeAccount(user);
            }
            callback.onReceive(new NativeResult(result));
            return null;
        }
    }
}
