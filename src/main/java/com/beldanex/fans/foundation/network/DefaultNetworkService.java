/*
 * Provides the app's network service on top of the RPC service from the micro application context.
 * The first getInstance looks up that service and registers a CommonInterceptor for
 * OperationType-annotated calls. createService hands out proxies with a 60-second timeout.
 * asyncRpcCall runs a request on a background executor and reports each failure to the request
 * wrapper as a NativeResult.
 */
package com.beldanex.fans.foundation.network;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.transport.utils.NetworkUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.common.RpcService;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.NetworkService;
import com.beldanex.fans.framework.service.network.RequestWrapper;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;
import com.mpaas.opensdk.util.ThreadExecutor;

public class DefaultNetworkService implements NetworkService {

  /**
   * Static and set by init when Holder first creates the instance; createService and the other
   * methods rely on it being set.
   */
  private static RpcService rpcService;

  public static DefaultNetworkService getInstance() {
    return DefaultNetworkService.Holder.instance;
  }

  private static class Holder {
    private static DefaultNetworkService instance = new DefaultNetworkService();
  }

  private DefaultNetworkService() {
    init();
  }

  private static void init() {
    MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
    rpcService = (RpcService) microApplicationContext.findServiceByInterface(RpcService.class.getName());
    // A new interceptor instance is registered here, not the one from
    // CommonInterceptor.getInstance.
    rpcService.addRpcInterceptor(OperationType.class, new CommonInterceptor());
  }

  @Override
  public <T> T createService(Class<T> serviceClass) {
    T t = rpcService.getRpcProxy(serviceClass);
    RpcInvokeContext rpcInvokeContext = rpcService.getRpcInvokeContext(t);
    // 60000 ms is 60 s, and it applies to this proxy's own invoke context.
    rpcInvokeContext.setTimeout(60000L);
    return t;
  }

  @Override
  public RpcInvokeContext getRpcInvokeContext(UserService userService) {
    return rpcService.getRpcInvokeContext(userService);
  }

  @Override
  public void asyncRpcCall(RequestWrapper requestWrapper) {
    // Failures are mapped as follows: an RpcException keeps its details in the NativeResult, an
    // IllegalStateException is reported as network unavailable, and anything else becomes an
    // unknown error carrying the exception text.
    ThreadExecutor.getInstance().submit(() -> {
      try {
        // When no network is available, the request is not attempted, and the wrapper gets the
        // network-unavailable result instead.
        if (NetworkUtils.isNetworkAvailable(BaseUtil.getBaseContext())) {
          requestWrapper.call();
        } else {
          NativeResult nativeResult = NativeResult.buildNetworkUnavailableResult();
          requestWrapper.onException(nativeResult);
        }
      } catch (RpcException rpcException) {
        NativeResult nativeResult = new NativeResult(rpcException);
        requestWrapper.onException(nativeResult);
      } catch (IllegalStateException illegalStateException) {
        NativeResult nativeResult = NativeResult.buildNetworkUnavailableResult();
        requestWrapper.onException(nativeResult);
      } catch (Exception exception) {
        NativeResult nativeResult = NativeResult.buildUnknownErrorResult(exception.toString());
        requestWrapper.onException(nativeResult);
      }
    });

  }
}
