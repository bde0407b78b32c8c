/*
 * Fetches Alipay order info for an item over RPC. tradePay wraps the itemId and callback in an
 * inner request wrapper and queues it with DefaultNetworkService's asyncRpcCall. The wrapper's
 * call() builds the request and invokes nftOrderCreate on the UserService made in the constructor.
 * It then hands the order string and a NativeResult to the callback. Errors that arrive through
 * onException reach the same onReceive with a null orderInfo.
 */
package com.beldanex.fans.foundation.tradepay;

import com.beldanex.fans.foundation.network.DefaultNetworkService;
import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.RequestWrapper;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileAlipayOrderInfoRequest;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.AlipayOrderInfoResult;

public class AlipayOrderInfoService {
    private static final String TAG = "AlipayOrderInfoService";
    private UserService userService;

    public AlipayOrderInfoService() {
        // userService has no initializer, so it is always null here and each instance creates its
        // own service proxy.
        if (userService == null) {
            userService = DefaultNetworkService.getInstance().createService(UserService.class);
        }
    }

    public void tradePay(String itemId, final Callback callback) {
        AlipayOrderInfoRequestWrapper wrapper = new AlipayOrderInfoRequestWrapper(callback, itemId);
        DefaultNetworkService.getInstance().asyncRpcCall(wrapper);
    }


    /**
     * Not static, because call() reads the enclosing instance's userService.
     */
    public class AlipayOrderInfoRequestWrapper extends RequestWrapper {
        private String itemId;
        private Callback callback;

        public AlipayOrderInfoRequestWrapper(Callback callback, String itemId) {
            super(callback);
            this.itemId = itemId;
            this.callback = callback;
        }

        @Override
        public Void call() throws Exception {
            MobileAlipayOrderInfoRequest request = new MobileAlipayOrderInfoRequest();
            request.itemId = itemId;
            AlipayOrderInfoResult result = userService.nftOrderCreate(request);
            // orderInfo is passed along even when the status is not success, so receivers must
            // check the NativeResult before using it. NativeResult judges success from
            // bizStatusCode.
            callback.onReceive(result.orderInfo, new NativeResult(result));
            return null;
        }
    }

    @FunctionalInterface
    public interface Callback extends NativeExceptionCallback {
        void onReceive(String orderInfo, NativeResult result);

        @Override
        default void onException(NativeResult result) {
            onReceive(null, result);
        }
    }
}
