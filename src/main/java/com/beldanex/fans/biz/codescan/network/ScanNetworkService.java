/*
 * Wraps two QR code RPCs of the user service: one generates a code for a redirect URI, and the
 * other resolves a code back to its redirect URI. Each public method builds a RequestWrapper and
 * submits it through asyncRpcCall. The wrapper's call() makes the service call and passes one
 * result field, plus a NativeResult wrapping the whole result, to a Callback.
 */
package com.beldanex.fans.biz.codescan.network;

import com.beldanex.fans.foundation.network.DefaultNetworkService;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.RequestWrapper;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;
import com.beldanex.fans.framework.service.network.facade.request.MobileGenerateQrCodeRequest;
import com.beldanex.fans.framework.service.network.facade.request.MobileQueryQrCodeRequest;
import com.beldanex.fans.framework.service.network.facade.result.GenerateQrCodeResult;
import com.beldanex.fans.framework.service.network.facade.result.QueryQrCodeResult;
import com.beldanex.fans.util.FansToastUtil;

public class ScanNetworkService {
    private static final String TAG = "ScanNetworkService";

    /**
     * Set in the constructor and shared by both wrapper classes, which reach it as inner classes
     * of this service.
     */
    private UserService userService;

    public ScanNetworkService() {
        if(userService == null) {
            userService = DefaultNetworkService.getInstance().createService(UserService.class);
        }
    }

    /**
     * 生成二维码请求
     */
    public void generateQrCode(String redirectUri) {
        // The generated code goes only to a short toast, and nothing is handed back to the caller.
        GenerateRequestWrapper requestWrapper = new GenerateRequestWrapper(new Callback() {
            @Override
            public void onReceive(String code, NativeResult nativeResult) {
                FansToastUtil.showShortOk(code);
            }
        }, redirectUri);
        DefaultNetworkService.getInstance().asyncRpcCall(requestWrapper);
    }

    /**
     * 查询二维码请求
     */
    public void queryQrCode(String code, Callback callback) {
        QueryRequestWrapper requestWrapper = new QueryRequestWrapper(callback, code);
        DefaultNetworkService.getInstance().asyncRpcCall(requestWrapper);
    }

    /**
     * data is the one field the wrapper extracts, either a generated code or a redirect URI, and
     * nativeResult wraps the full response.
     */
    public interface Callback {
        void onReceive(String data, NativeResult nativeResult);
    }

    /**
     * Non-static so that call() can use the enclosing service's userService.
     */
    public class QueryRequestWrapper extends RequestWrapper<Void> {
        private String url;
        private Callback callback;

        public QueryRequestWrapper(Callback callback, String url) {
            super(null);

            this.url = url;
            this.callback = callback;
        }

        /**
         * Returns null because the result reaches the caller only through the callback, which runs
         * inside call().
         */
        public Void call() throws Exception {
            MobileQueryQrCodeRequest request = new MobileQueryQrCodeRequest();

            // The url field holds the code given to queryQrCode, not a URL.
            request.code = url;

            QueryQrCodeResult result = userService.queryQrCode(request);

            callback.onReceive(result.redirectUri, new NativeResult(result));

            return null;
        }
    }

    public class GenerateRequestWrapper extends RequestWrapper<Void> {
        private String url;
        private Callback callback;

        public GenerateRequestWrapper(Callback callback, String url) {
            super(null);

            this.url = url;
            this.callback = callback;
        }

        public Void call() throws Exception {
            MobileGenerateQrCodeRequest request = new MobileGenerateQrCodeRequest();

            request.redirectUri = url;

            GenerateQrCodeResult result = userService.generateQrCode(request);

            callback.onReceive(result.code, new NativeResult(result));

            return null;
        }
    }
}
