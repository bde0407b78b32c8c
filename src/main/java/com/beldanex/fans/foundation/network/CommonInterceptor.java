/*
 * Intercepts RPC calls. Before each call it replaces the app, device and signing headers on the
 * proxy's invoke context. When a call fails with the session-expired code, it clears the stored
 * user, opens the login screen and blocks the calling thread until that login ends. After a
 * successful login it invokes the same method again through the proxy and places the result in the
 * framework's thread-local. The blocking wait and the login listener share one lock, condition and
 * counter, so a login event from the UI wakes every waiting request thread.
 */
package com.beldanex.fans.foundation.network;

import android.app.Activity;
import android.content.Intent;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvocationHandler;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.rpc.util.RpcInvokerUtil;
import com.alipay.mobile.common.transport.utils.MpaasPropertiesUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.impl.RpcServiceImpl;
import com.alipay.mobile.nebula.util.H5Utils;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.login.ILogin;
import com.beldanex.fans.biz.login.LoginStatusManager;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.foundation.member.DefaultMemberService;
import com.beldanex.fans.foundation.security.DeviceFingerprintUtil;
import com.beldanex.fans.foundation.security.SignUtil;
import com.beldanex.fans.foundation.storage.KvStorage;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.nebula.Util;
import com.beldanex.fans.uicontroller.LoginActivity;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommonInterceptor implements RpcInterceptor {
    public static final int LOGIN_SESSION_EXPIRED = 2004;
    /**
     * The lock and its condition pair the request threads waiting in exceptionHandle with the
     * listener callbacks that end a login.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition loginCondition = lock.newCondition();
    // Counts login ends (success or cancel); guarded by lock.
    private int loginSignals;
    private static final Logger logger = LogManager.getLogger(CommonInterceptor.class.getSimpleName());

    /**
     * Returns the single lazily created instance from Holder; instances made with the public
     * constructor have their own lock, counter and listener.
     */
    public static CommonInterceptor getInstance() {
        return Holder.instance;
    }

    /**
     * Registers the shared instance for OperationType-annotated calls on the RPC service found
     * through H5Utils; if that service is missing or is not an RpcServiceImpl, nothing is
     * registered.
     */
    public static void initH5Interceptor(){
        RpcService rpcService = (RpcService) H5Utils.findServiceByInterface(RpcService.class.getName());
        if(rpcService != null && rpcService instanceof RpcServiceImpl){
            RpcServiceImpl rpcServiceImpl = (RpcServiceImpl) rpcService;
            rpcServiceImpl.addRpcInterceptor(OperationType.class, getInstance());
        }
    }
    /**
     * The listener field is already set here, because field initializers run before the
     * constructor body, so each instance's counter is fed by its own registration.
     */
    public CommonInterceptor() {
        LoginStatusManager.getInstance().registerListener(loginListener);
    }

    /**
     * The JVM creates instance once, when Holder is first loaded by getInstance.
     */
    private static class Holder {
        private static CommonInterceptor instance = new CommonInterceptor();
    }

    @Override
    public boolean preHandle(Object proxy, ThreadLocal<Object> threadLocal,
                             byte[] bytes, Class<?> clazz, Method method, Object[] objects,
                             Annotation annotation, ThreadLocal<Map<String, Object>> threadLocal1) throws RpcException {
        RpcInvocationHandler handler = (RpcInvocationHandler)Proxy.getInvocationHandler(proxy);
        RpcInvokeContext rpcInvokeContext = handler.getRpcInvokeContext();
        // Headers are removed before being added again because the invoke context belongs to the
        // proxy and is reused across calls; this keeps values from an earlier call, in particular
        // hx and qm, from carrying over when this call doesn't set them.
        rpcInvokeContext.removeRequestHeaders("X-68687967-Version");
        rpcInvokeContext.removeRequestHeaders("X-Device-Token");
        rpcInvokeContext.removeRequestHeaders("X-Device-Color");
        rpcInvokeContext.removeRequestHeaders("X-Device-utdid");
        rpcInvokeContext.removeRequestHeaders("X-Device-Model");
        rpcInvokeContext.removeRequestHeaders("hx");
        rpcInvokeContext.removeRequestHeaders("qm");


        rpcInvokeContext.addRequestHeader("X-Source", "fans");
        rpcInvokeContext.addRequestHeader("X-Fans-Version", "1.5.7");
        rpcInvokeContext.addRequestHeader("X-68687967-Version", Util.getH5PackageVersion("68687967"));
        rpcInvokeContext.addRequestHeader("X-Device-Token", DeviceFingerprintUtil.getApdid());
        rpcInvokeContext.addRequestHeader("X-Device-Color", DeviceFingerprintUtil.getDeviceColor());
        rpcInvokeContext.addRequestHeader("X-Device-utdid", DeviceFingerprintUtil.getUtdid());
        rpcInvokeContext.addRequestHeader("X-Device-Model", BaseUtil.getDeviceModel());
        // The iteration-group header is sent only when the workspace id starts with "dev"; its
        // value comes from KvStorage, with a fixed group as the fallback.
        if(MpaasPropertiesUtil.getWorkspaceId(BaseUtil.getApplication())!= null && MpaasPropertiesUtil.getWorkspaceId(BaseUtil.getApplication()).startsWith("dev")){
            String iterationGroup = KvStorage.getInstance().getString("X-Iteration-Group","GROUP_20220817162857");
            rpcInvokeContext.addRequestHeader("X-Iteration-Group",iterationGroup);
        }

        // The operation type is read from the method and its arguments and decides whether signing
        // headers are added.
        String operationType = RpcInvokerUtil.getOperationTypeValue(method,objects);

        // hx is computed first because it is passed into the qm computation; either header is left
        // off when its value comes back empty.
        if (SignUtil.needSign(operationType)) {
            String hx = SignUtil.getMixHeader();
            if (!StringUtils.isEmpty(hx)) {
                rpcInvokeContext.addRequestHeader("hx", hx);
            }
            String qm = SignUtil.getSignHeader(operationType, method, objects, hx);
            if (!StringUtils.isEmpty(qm)) {
                rpcInvokeContext.addRequestHeader("qm", qm);
            }
        }

        // Returning true lets the call proceed.
        return true;
    }

    /**
     * Reads only the OperationType annotation of method and returns "" when clazz or method is
     * null or the annotation is missing, so callers can call equals on the result without a null
     * check.
     */
    private String getOperationType(Class<?> clazz, Method method, Object[] args) {
        String operationType = "";
        if (clazz != null && method != null) {
            OperationType op = method.getAnnotation(OperationType.class);
            if (op != null) {
                operationType = op.value();
            }
        }

        return operationType;
    }

    @Override
    public boolean postHandle(Object proxy, ThreadLocal<Object> threadLocal,
                              byte[] bytes, Class<?> clazz, Method method, Object[] objects,
                              Annotation annotation) throws RpcException {

        return true;
    }

    /**
     * Handles RPC failures by code: 1002 is rethrown as 100201 with the same message; 7003 and any
     * unlisted code return true; the session-expired code takes the login-and-retry path below.
     */
    @Override
    public boolean exceptionHandle(Object proxy, ThreadLocal<Object> threadLocal, byte[] bytes, Class<?> clazz, Method method, Object[] objects, RpcException e, Annotation annotation) throws RpcException {
        int eCode = e.getCode();
        switch (eCode) {
            case 1002:
                RpcException rpcException = new RpcException(Integer.valueOf(100201), e.getMsg());
                if (BaseUtil.isDebug) {
                    e.printStackTrace();
                }
                throw rpcException;
            case 7003:

                break;
            case LOGIN_SESSION_EXPIRED:
                // 登陆态失效的情况下，需要重新登陆，并且重新请求一次网络
                User user = DefaultMemberService.getInstance().getCurrentUserInfo();
                if(user != null){
                    // 登陆态失效，清理登陆态
                    DefaultMemberService.getInstance().clearLoginStatus(user);
                }
                //如果是退出登录的接口，直接返回错误
                String operationType = getOperationType(clazz, method, objects);
                if(operationType.equals("com.pelrilia.antchain.mymobileprod.service.user.logout")){
                    return false;
                }

                RpcInvocationHandler handler = (RpcInvocationHandler)Proxy.getInvocationHandler(proxy);
                RpcInvokeContext rpcInvokeContext = handler.getRpcInvokeContext();
                if(rpcInvokeContext.getRequestHeaders().containsKey("X-Ignore-Login")){
                    // 此接口不需要重试
                    return false;
                }

                // 登陆态失效,调整登陆，去登陆
                int seenLoginSignals = 0;
                try{
                    lock.lock();
                    seenLoginSignals = loginSignals;
                    if (!LoginStatusManager.getInstance().isLoginOpen()) {
                        // 登陆页未打开，去触发登陆
                        WeakReference<Activity> firstActivity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity();;
                        if (firstActivity.get() != null) {
                            Intent intent = new Intent();
                            intent.setClass(firstActivity.get(), LoginActivity.class);
                            firstActivity.get().startActivity(intent);
                            LoginActivity.makeLoginOpen();
                        } else {
                            // With no top activity, or if opening the screen throws, break leaves
                            // the switch after finally unlocks, and the method returns true
                            // without retrying.
                            break;
                        }
                    }

                }catch (Exception excep){
                    break;
                }finally {
                    lock.unlock();
                }

               try {
                   lock.lock();
                   //可能被主动打断
                   while (loginSignals == seenLoginSignals) {
                       loginCondition.await();
                   }
               } catch (Exception ex) {

               } finally {
                   lock.unlock();
               }

               // Success is judged by the member service, not by which callback woke the thread.
               if(!isLogin()){
                   // 没有登陆成功，不需要重试，直接返回错误
                   break;
               }

                // The retry result is handed over through threadLocal, and false is returned.
                resendRequest(proxy, threadLocal, method, objects);
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * Reports false when the member service cannot be found.
     */
    private boolean isLogin() {
        MemberService memberService = (MemberService)MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if(memberService != null){
            return  memberService.isLogin();
        }
        return false;
    }

    /**
     * Invokes method again on proxy, so the repeat call runs through this interceptor's header
     * logic once more. The result is stored in threadLocal, and any throwable, including a wrapped
     * failure from the call, is rethrown as an RpcException with code 9 and the throwable's text.
     */
    private void resendRequest(Object proxy, ThreadLocal<Object> threadLocal, Method method, Object[] objects) {
        //通过反射重新调用
        try {
            Object result = method.invoke(proxy, objects);
            threadLocal.set(result);
        } catch (Throwable t) {
            throw new RpcException(Integer.valueOf(9), "" + t);
        }
    }

    private static String getTraceId(Object proxy) {
        return "";
    }

    /**
     * Login success and login cancel both increment the counter and wake every waiter; logout and
     * token-expiry events are ignored.
     */
    ILogin.ILoginListener loginListener = new ILogin.ILoginListener() {
        @Override
        public void onLoginIn() {
            try {
                lock.lock();
                loginSignals++;
                loginCondition.signalAll();
            } catch (Exception ex) {

            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onLoginOut() {

        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onLoginCancel() {
            try {
                lock.lock();
                loginSignals++;
                loginCondition.signalAll();
            } catch (Exception ex) {

            } finally {
                lock.unlock();
            }
        }
    };
}
