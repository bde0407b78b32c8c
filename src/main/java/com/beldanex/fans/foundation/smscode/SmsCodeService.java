/*
 * Implements the SMS code contract on top of the network and member services, both looked up from
 * the shared service context at construction. Sending a code hands a RequestSmsCodeWrapper to the
 * network service's asyncRpcCall, and the wrapper picks a logged-in or not-logged-in endpoint by
 * bizType. Verifying a code also branches on bizType. Login-type scenarios go through the member
 * service, which verifies and signs in at once and returns a user. Account scenarios run a
 * VerifySmsCodeRequestWrapper, which returns a token. When a needed service is missing, the
 * callback gets a no-service result straight away.
 */
package com.beldanex.fans.foundation.smscode;

import androidx.annotation.NonNull;

import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.NativeResultCallback;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.network.NetworkService;
import com.beldanex.fans.framework.service.network.RequestWrapper;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileSmsCodeRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileSmsCodeWithoutLoginRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileVerifySmsCodeRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.VerifySmsCodeResult;

public class SmsCodeService implements SmsCodeAsyncInterface {
    private final static Logger logger = LogManager.getLogger(SmsCodeService.class);
    /**
     * Assigned only in the constructor, so a non-null value here means userService was created
     * from it, which both wrappers rely on when they call userService.
     */
    private NetworkService networkService;
    private MemberService memberService;
    private final UserService userService;

    public SmsCodeService() {
        this.networkService =
                (NetworkService)
                        MicroContextFactory.getInstance().findService(MicroServiceType.NETWORK);
        this.memberService = (MemberService)MicroContextFactory.getInstance()
                .findService(MicroServiceType.MEMBER);

        // Without the network service no user-scope API can be created, so userService stays null
        // and every network path below answers with a no-service result instead.
        if (null != networkService) {
            userService = networkService.createService(UserService.class);
        } else {
            userService = null;
            logger.error("NetworkService and myUserService is null!");
        }
    }

    @Override
    public void requestSmsCode(
            String phoneNumber, String bizType, @NonNull NativeResultCallback callback) {
        if (null != networkService) {
            // The fansId slot is filled with an empty string; the wrapper forwards fansId only on
            // the not-logged-in request.
            networkService.asyncRpcCall(new RequestSmsCodeWrapper(callback, phoneNumber, "", bizType));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult());
        }
    }

    @Override
    public void smsCodeVerify(
            String phoneNumber,
            String smsCode,
            String bizType,
            @NonNull SmsCodeVerifyCallback callback) {

        // The scenarios fall into the same two groups as in RequestSmsCodeWrapper.call. Login-type
        // scenarios, whose code was sent without a session, are verified by the member service,
        // and the five account scenarios by the user RPC.
        switch (bizType) {
            case BIZ_TYPE_BIND_PHONE_NUMBER_WHILE_OAUTH:
            case BIZ_TYPE_LOGIN:
                if (null != memberService) {
                    // The member service reports a user but no token, so the token slot is passed
                    // as null; the verify RPC path does the opposite.
                    memberService.verifySmsAndLogin(phoneNumber, smsCode, getDeviceId(), (result, user) -> callback.onReceive(result, null, user));
                } else {
                    callback.onReceive(NativeResult.buildNoServiceResult(), null, null);
                }
                break;

            case BIZ_TYPE_MODIFY_FANS_ID:
            case BIZ_TYPE_BIND_NEW_PHONE_NUMBER:
            case BIZ_TYPE_VERIFY_OLD_PHONE_NUMBER:
            case BIZ_TYPE_SET_LOGIN_PASSWORD:
            case BIZ_TYPE_UNSUBSCRIBE_ACCOUNT:
                if (null != networkService) {
                    verifySms(phoneNumber, smsCode, bizType, callback);
                } else {
                    callback.onReceive(NativeResult.buildNoServiceResult(), null, null);
                }
                break;

            default:
                // An unsupported bizType is only logged; the callback is not called.
                logger.error("smsCodeVerify, unsupported bizType[" + bizType + "]");
                break;
        }
    }

    private void verifySms(String phoneNumber, String smsCode, String bizType, SmsCodeVerifyCallback callback) {
        if (null != networkService) {
            networkService.asyncRpcCall(new VerifySmsCodeRequestWrapper(
                    phoneNumber, smsCode, bizType, callback));
        } else {
            callback.onReceive(NativeResult.buildNoServiceResult(), null, null);
        }
    }

    /**
     * Runs on the network service's async path. call() performs the RPC and reports through the
     * NativeResultCallback, which is also handed to the base class.
     */
    private class RequestSmsCodeWrapper extends RequestWrapper<Void> {
        private final String phoneNumber;
        private final String fansId;
        private final String bizType;
        private final NativeResultCallback callback;

        public RequestSmsCodeWrapper(
                @NonNull NativeResultCallback callback,
                String phoneNumber,
                String fansId,
                @NonNull String bizType) {
            super(callback);
            this.phoneNumber = phoneNumber;
            this.fansId = fansId;
            this.bizType = bizType;
            this.callback = callback;
        }

        @Override
        public Void call() {
            MobileBaseResult result = null;
            // Account scenarios (bind new number, verify old number, unsubscribe, set password,
            // modify fansId) use the session-bound request, while login and OAuth phone binding
            // use the request that needs no login.
            switch (bizType) {
                case SmsCodeAsyncInterface.BIZ_TYPE_BIND_NEW_PHONE_NUMBER:
                case SmsCodeAsyncInterface.BIZ_TYPE_VERIFY_OLD_PHONE_NUMBER:
                case SmsCodeAsyncInterface.BIZ_TYPE_UNSUBSCRIBE_ACCOUNT:
                case SmsCodeAsyncInterface.BIZ_TYPE_SET_LOGIN_PASSWORD:
                case SmsCodeAsyncInterface.BIZ_TYPE_MODIFY_FANS_ID:
                   result = requestSms();
                    break;

                case SmsCodeAsyncInterface.BIZ_TYPE_LOGIN:
                case SmsCodeAsyncInterface.BIZ_TYPE_BIND_PHONE_NUMBER_WHILE_OAUTH:
                    result = requestSmsWithoutLogin();
                    break;

                default:
                    logger.error("RequestSmsCodeWrapper, unknown bizType[" + bizType + "]");
                    break;

            }
            // An unknown bizType leaves result null, yet the callback still receives a
            // NativeResult built from it.
            callback.onReceive(new NativeResult(result));
            return null;
        }

        @NonNull
        private MobileBaseResult requestSmsWithoutLogin() {
            // Unlike requestSms, this request also carries fansId.
            MobileSmsCodeWithoutLoginRequest intentReq = new MobileSmsCodeWithoutLoginRequest();
            intentReq.phoneNumber = phoneNumber;
            intentReq.fansId = fansId;
            intentReq.bizType = bizType;
            return userService.requestSmsCodeWithoutLogin(intentReq);
        }

        private MobileBaseResult requestSms() {
            MobileSmsCodeRequest intentReq = new MobileSmsCodeRequest();
            intentReq.phoneNumber = phoneNumber;
            intentReq.bizType = bizType;
            return userService.requestSmsCode(intentReq);
        }
    }

    /**
     * Verifies a code for the account scenarios over the user RPC and passes the returned token to
     * the callback with no user.
     */
    private class VerifySmsCodeRequestWrapper extends RequestWrapper<Void> {
        private final String phoneNumber;
        private final String smsCode;
        private final String bizType;
        private final SmsCodeVerifyCallback callback;

        public VerifySmsCodeRequestWrapper(String phoneNumber, String smsCode, String bizType, @NonNull SmsCodeVerifyCallback callback) {
            super(callback);
            this.phoneNumber = phoneNumber;
            this.smsCode = smsCode;
            this.bizType = bizType;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileVerifySmsCodeRequest intentReq = new MobileVerifySmsCodeRequest();
            intentReq.phoneNumber = phoneNumber;
            intentReq.smsCode = smsCode;
            intentReq.bizType = bizType;

            VerifySmsCodeResult result = userService.verifySmsCode(intentReq);
            // The token comes from the verify result; the user slot stays null because this RPC
            // returns none.
            callback.onReceive(new NativeResult(result), result.token, null);

            return null;
        }
    }

    /**
     * Returns the same constant on every call; it is the device id argument given to
     * verifySmsAndLogin.
     */
    private String getDeviceId() {
        return "8888888";
    }
}
