/*
 * Declares the client contract for the user account calls. Each method stands for one remote
 * operation named by its @OperationType string, takes one request object or none, and returns a
 * result type built on MobileBaseResult. The Alipay mobile framework annotations mark the
 * interface for that framework's RPC layer, which supplies the implementation, so nothing here
 * holds state. Field names line up across request and result types. Phone numbers and SMS codes
 * feed the SMS login and Alipay registration calls, verifyOauthAndLogin returns a registerToken
 * named like the one the registration request carries, and verification results return tokens that
 * later requests send back.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.alipay.mobile.framework.service.ext.annotation.CheckLogin;
import com.beldanex.fans.framework.service.network.facade.request.MobileGenerateQrCodeRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileQueryQrCodeRequest;
import com.beldanex.fans.framework.service.network.facade.result.GenerateQrCodeResult;
import com.beldanex.fans.framework.service.network.facade.result.QueryQrCodeResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.FetchIpInfoResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileAlipayOrderInfoRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileAppVersionInfoRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileAuthBaseRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileConfirmUnsubscribeAccountRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileFetchZimIdRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileRegisterAndLoginWithAlipayRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileSetOperationPasswordRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileSmsCodeRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileSmsCodeWithoutLoginRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileVerifyOauthAndLoginRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileVerifyOperationPasswordRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileVerifySmsAndLoginRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileVerifySmsCodeRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.AlipayOrderInfoResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.AppVersionInfoResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.ConfirmUnsubscribeAccountResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.FetchUserInfoResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.FetchZimIdResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.KeepAliveResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.LogoutResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.OauthCodeResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.RegisterAndLoginWithAlipayResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.SetOperationPasswordResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.SmsCodeResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.SmsCodeWithoutLoginResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.TenantAuthDetailResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.VerifyOauthAndLoginResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.VerifyOperationPasswordResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.VerifySmsAndLoginResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.VerifySmsCodeResult;

public interface UserService {

    /**
     * 检查新版本
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.appVersionInfo")
    @SignCheck
    public AppVersionInfoResult appVersionInfo(MobileAppVersionInfoRequest request);

    /**
     * 确认注销账户
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.confirmUnsubscribeAccount")
    @SignCheck
    public ConfirmUnsubscribeAccountResult confirmUnsubscribeAccount(MobileConfirmUnsubscribeAccountRequest request);

    /**
     * 查询用户信息
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.fetchUserInfo")
    @SignCheck
    @CheckLogin
    public FetchUserInfoResult fetchUserInfo();

    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.fetchZimId")
    @SignCheck
    public FetchZimIdResult fetchZimId(MobileFetchZimIdRequest request);

    /**
     * alive
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.keepAlive")
    @SignCheck
    public KeepAliveResult keepAlive();

    /**
     * 退出登录
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.logout")
    @SignCheck
    @CheckLogin
    public LogoutResult logout();

    /**
     * 申请nft
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.order.nftOrderCreate")
    @SignCheck
    AlipayOrderInfoResult nftOrderCreate(MobileAlipayOrderInfoRequest request);

    /**
     * 通过手机号绑定支付宝信息，初始化用户信息
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.registerAndLoginWithAlipay")
    @SignCheck
    public RegisterAndLoginWithAlipayResult registerAndLoginWithAlipay(MobileRegisterAndLoginWithAlipayRequest request);

    /**
     * 获取手机验证码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.requestSmsCode")
    @SignCheck
    public SmsCodeResult requestSmsCode(MobileSmsCodeRequest request);

    /**
     * 获取手机验证码（不登陆）
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.requestSmsCodeWithoutLogin")
    @SignCheck
    public SmsCodeWithoutLoginResult requestSmsCodeWithoutLogin(MobileSmsCodeWithoutLoginRequest request);

    /**
     * 设置操作密码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.setOperationPassword")
    @SignCheck
    public SetOperationPasswordResult setOperationPassword(MobileSetOperationPasswordRequest request);

    /**
     * 验证并登录
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.verifyOauthAndLogin")
    public VerifyOauthAndLoginResult verifyOauthAndLogin(MobileVerifyOauthAndLoginRequest request);

    /**
     * 校验操作密码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.verifyOperationPassword")
    @SignCheck
    public VerifyOperationPasswordResult verifyOperationPassword(MobileVerifyOperationPasswordRequest request);

    /**
     * 验证并登录
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.verifySmsAndLogin")
    @SignCheck
    public VerifySmsAndLoginResult verifySmsAndLogin(MobileVerifySmsAndLoginRequest request);

    /**
     * 校验短信验证码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.verifySmsCode")
    @SignCheck
    public VerifySmsCodeResult verifySmsCode(MobileVerifySmsCodeRequest request);

    /**
     * 构建授权二维码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.generateQrCode")
    @SignCheck
    public GenerateQrCodeResult generateQrCode(MobileGenerateQrCodeRequest request);

    /**
     * 查询授权二维码
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.queryQrCode")
    @SignCheck
    public QueryQrCodeResult queryQrCode(MobileQueryQrCodeRequest request);

    /**
     * 查询 IP 信息（IP-国家(地区)-城市-运营商）
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.fetchIpInfo")
    @SignCheck
    public FetchIpInfoResult fetchIpInfo();

    /**
     * 查询三方应用的授权详情（头像、昵称、授权范围）
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.queryTenantAuthDetail")
    @SignCheck
    @CheckLogin
    public TenantAuthDetailResult queryTenantAuthDetail(MobileAuthBaseRequest request);

    /**
     * 同意授权并获取 authCode
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.authorizedAndFetchAuthCode")
    @SignCheck
    @CheckLogin
    public OauthCodeResult authorizedAndFetchAuthCode(MobileAuthBaseRequest request);

    /**
     * 尝试获取 authCode：已授权时直接返回，未授权时返回 11005/11006 及授权展示信息
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.user.tryToFetchAuthCode")
    @SignCheck
    @CheckLogin
    public OauthCodeResult tryToFetchAuthCode(MobileAuthBaseRequest request);

}
