/*
 * Calls the short-URL facade through the RPC proxy against a local HTTP gateway. Its address goes
 * into the mobilegw.url system property before each test and is removed after. The handler keeps
 * the Operation-Type header and request body of the last call. A body containing "limited" gets
 * status 500 with Result-Status 1002 and a plain-text message; any other body gets a JSON answer
 * with a short URL and status 10000. The tests check the mapped result and the request that was
 * sent, the exception for a gateway error, and the network exception when the gateway is stopped
 * before the call.
 */
package com.beldanex.fans.framework.service.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.mobile.common.rpc.RpcException;
import com.beldanex.fans.framework.service.network.facade.scope.common.CommonService;
import com.beldanex.fans.framework.service.network.facade.scope.common.request.GetShortUrlRequest;
import com.beldanex.fans.framework.service.network.facade.scope.common.response.GetShortUrlResult;
import com.mpaas.mgs.adapter.api.MPRpc;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The app's short-URL facade, called through the RPC proxy against a gateway on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CommonServiceRpcTest {
    private HttpServer gateway;
    /**
     * These fields are volatile because they are written on the server thread and read by the test
     * after the call returns.
     */
    private volatile String operationType;
    private volatile String requestBody;

    @Before
    public void startGateway() throws Exception {
        // The app's network service puts CommonInterceptor on the RPC service (once per process).
        com.beldanex.fans.foundation.network.DefaultNetworkService.getInstance();
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            operationType = exchange.getRequestHeaders().getFirst("Operation-Type");
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer;
            int status;
            // The marker is matched anywhere in the body, so the request whose originalUrl is
            // "limited" takes this branch.
            if (requestBody.contains("limited")) {
                exchange.getResponseHeaders().add("Result-Status", "1002");
                status = 500;
                answer = "too many calls".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 200;
                answer = "{\"shortUrl\":\"https://s.example/1\",\"bizStatusCode\":10000}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        gateway.start();
        System.setProperty("mobilegw.url", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
    }

    @After
    public void stopGateway() {
        gateway.stop(0);
        System.clearProperty("mobilegw.url");
    }

    private static GetShortUrlRequest request(String url) {
        GetShortUrlRequest request = new GetShortUrlRequest();
        request.originalUrl = url;
        return request;
    }

    @Test
    public void facadeCallReturnsTheGatewayAnswer() {
        GetShortUrlResult result = MPRpc.getRpcProxy(CommonService.class).getShortUrl(request("https://fans.example/a"));

        assertEquals("https://s.example/1", result.shortUrl);
        assertEquals(Integer.valueOf(10000), result.bizStatusCode);
        assertEquals("com.pelrilia.antchain.mymobileprod.service.common.getShortUrl", operationType);
        // The request body is a JSON array holding the request object as its first element.
        assertEquals("https://fans.example/a", JSONArray.parseArray(requestBody).getJSONObject(0).getString("originalUrl"));
    }

    @Test
    public void gatewayErrorBecomesRpcExceptionWithItsCode() {
        try {
            MPRpc.getRpcProxy(CommonService.class).getShortUrl(request("limited"));
            fail();
        } catch (RpcException e) {
            assertEquals(100201, e.getCode()); // CommonInterceptor rethrows the gateway's 1002 as 100201
            assertEquals("too many calls", e.getMsg());
        }
    }

    @Test
    public void unreachableGatewayBecomesNetworkRpcException() {
        // The proxy is made while the server is still running. Stopping the server afterwards
        // leaves the port closed, so the call cannot connect.
        CommonService service = MPRpc.getRpcProxy(CommonService.class);
        gateway.stop(0);
        try {
            service.getShortUrl(request("https://fans.example/a"));
            fail();
        } catch (RpcException e) {
            assertEquals(RpcException.NETWORK_UNAVAILABLE, e.getCode());
        }
    }
}
