/*
 * Declares the remote calls of the user facade. Each method is bound by @OperationType to a server
 * operation name, so the operation string, not the Java method name, selects what is called. Each
 * method takes one request object from the request package, or none for fetchUserInfo, logout and
 * keepAlive, and returns its own result type. The calls cover QR-code authorization, SMS code
 * sending and checking, login by SMS or OAuth code, Alipay-based registration, operation password
 * checks and changes, account unsubscribe, version checks, session keep-alive, logout and NFT
 * order creation. @CheckLogin appears only on fetchUserInfo and logout.
 */
package com.beldanex.fans.framework.service.network.facade;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.alipay.mobile.framework.service.ext.annotation.CheckLogin;
import com.beldanex.fans.framework.service.network.facade.request.MobileAlipayOrderInfoRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileAppVersionInfoRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileConfirmUnsubscribeAccountRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileFetchZimIdRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileGenerateQrCodeRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileQueryQrCodeRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileRegisterAndLoginWithAlipayRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileSetOperationPasswordRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileSmsCodeRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileSmsCodeWithoutLoginRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileVerifyOauthAndLoginRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileVerifyOperationPasswordRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileVerifySmsAndLoginRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileVerifySmsCodeRequest;
import com.beldanex.fans.framework.service.network.facade.result.AlipayOrderInfoResult;
import com.beldanex.fans.framework.service.network.facade.result.AppVersionInfoResult;
import com.beldanex.fans.framework.service.network.facade.result.ConfirmUnsubscribeAccountResult;
import com.beldanex.fans.framework.service.network.facade.result.FetchUserInfoResult;
import com.beldanex.fans.framework.service.network.facade.result.FetchZimIdResult;
import com.beldanex.fans.framework.service.network.facade.result.GenerateQrCodeResult;
import com.beldanex.fans.framework.service.network.facade.result.KeepAliveResult;
import com.beldanex.fans.framework.service.network.facade.result.LogoutResult;
import com.beldanex.fans.framework.service.network.facade.result.QueryQrCodeResult;
import com.beldanex.fans.framework.service.network.facade.result.RegisterAndLoginWithAlipayResult;
import com.beldanex.fans.framework.service.network.facade.result.SetOperationPasswordResult;
import com.beldanex.fans.framework.service.network.facade.result.SmsCodeResult;
import com.beldanex.fans.framework.service.network.facade.result.SmsCodeWithoutLoginResult;
import com.beldanex.fans.framework.service.network.facade.result.VerifyOauthAndLoginResult;
import com.beldanex.fans.framework.service.network.facade.result.VerifyOperationPasswordResult;
import com.beldanex.fans.framework.service.network.facade.result.VerifySmsAndLoginResult;
import com.beldanex.fans.framework.service.network.facade.result.VerifySmsCodeResult;

@SuppressWarnings("unused")
public interface UserService {

    /**
     * 构建授权二维码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.generateQrCode")
    @SignCheck()
    GenerateQrCodeResult generateQrCode(MobileGenerateQrCodeRequest request);

    /**
     * 查询授权二维码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.queryQrCode")
    @SignCheck()
    QueryQrCodeResult queryQrCode(MobileQueryQrCodeRequest request);

    /**
     * 发送短信验证码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.requestSmsCode")
    @SignCheck()
    SmsCodeResult requestSmsCode(MobileSmsCodeRequest request);


    /**
     * Its request adds a fansId to the phone number and bizType that requestSmsCode sends; it is
     * the only SMS call that carries one.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.requestSmsCodeWithoutLogin")
    @SignCheck
    SmsCodeWithoutLoginResult requestSmsCodeWithoutLogin(MobileSmsCodeWithoutLoginRequest request);


    /**
     * 获取版本信息
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.appVersionInfo")
    @SignCheck()
    AppVersionInfoResult appVersionInfo(MobileAppVersionInfoRequest request);

    /**
     * 校验短信验证码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.verifySmsCode")
    @SignCheck()
    VerifySmsCodeResult verifySmsCode(MobileVerifySmsCodeRequest request);


    /**
     * Sends a bizType and a metaInfo string and returns the id wrapped in a FetchZimIdResult.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.fetchZimId")
    @SignCheck
    FetchZimIdResult fetchZimId(MobileFetchZimIdRequest request);


    /**
     * Sends only the password field, with no token or type, unlike setOperationPassword.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.verifyOperationPassword")
    @SignCheck
    VerifyOperationPasswordResult verifyOperationPassword(MobileVerifyOperationPasswordRequest request);


    /**
     * Carries a token and a verification type alongside the new password, the same pair of fields
     * that confirmUnsubscribeAccount sends.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.setOperationPassword")
    @SignCheck
    SetOperationPasswordResult setOperationPassword(MobileSetOperationPasswordRequest request);

    /**
     * Its request holds only a token and a verification type, with no password or SMS code of its
     * own.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.confirmUnsubscribeAccount")
    @SignCheck
    ConfirmUnsubscribeAccountResult confirmUnsubscribeAccount(MobileConfirmUnsubscribeAccountRequest request);

    /**
     * 获取用户信息
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.fetchUserInfo")
    @SignCheck
    @CheckLogin
    FetchUserInfoResult fetchUserInfo();

    /**
     * 注册并登录成为铁粉
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.registerAndLoginWithAlipay")
    @SignCheck()
    RegisterAndLoginWithAlipayResult registerAndLoginWithAlipay(MobileRegisterAndLoginWithAlipayRequest request);


    /**
     * Like verifySmsCode, it sends phone number and SMS code, but its request carries a deviceId
     * in place of a bizType.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.verifySmsAndLogin")
    @SignCheck
    VerifySmsAndLoginResult verifySmsAndLogin(MobileVerifySmsAndLoginRequest request);


    /**
     * Takes an OAuth code plus a loginType string; registerAndLoginWithAlipay also takes an
     * oauthCode but adds token, SMS, phone and device fields.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.verifyOauthAndLogin")
    VerifyOauthAndLoginResult verifyOauthAndLogin(MobileVerifyOauthAndLoginRequest request);

    /**
     * mainService(用户登出)
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.logout")
    @SignCheck()
    @CheckLogin
    LogoutResult logout();

    /**
     * mainService(登录态保活)
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.keepAlive")
    @SignCheck()
    KeepAliveResult keepAlive();


    /**
     * 创建支付宝订单
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.order.nftOrderCreate")
    @SignCheck()
    AlipayOrderInfoResult nftOrderCreate(MobileAlipayOrderInfoRequest request);

}
