package com.beldanex.fans.framework.service.network;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.beldanex.fans.foundation.network.DefaultNetworkService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A mobile gateway on this machine for tests: it answers each operation type from answers (busy,
 * Result-Status 1002, when it has none), keeps the last request body of each, and the app's RPC
 * reaches it through the mobilegw.url setting until close.
 */
public class TestGateway {
    public final Map<String, String> answers = new HashMap<>();
    public final Map<String, String> bodies = new HashMap<>();
    private final HttpServer server;

    public TestGateway() throws IOException {
        // The app's network service puts CommonInterceptor on the RPC service (once per process).
        DefaultNetworkService.getInstance();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String op = exchange.getRequestHeaders().getFirst("Operation-Type");
            bodies.put(op, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = answers.get(op);
            int status = 200;
            if (answer == null) {
                exchange.getResponseHeaders().add("Result-Status", "1002");
                status = 500;
                answer = "busy";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("mobilegw.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Points proxies made before this gateway started (those the app's singletons keep) at it:
     * a proxy keeps the gateway it was made with.
     */
    public void reach(Object... proxies) {
        RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        for (Object proxy : proxies) {
            rpcService.getRpcInvokeContext(proxy).setGwUrl(System.getProperty("mobilegw.url"));
        }
    }

    public void close() {
        server.stop(0);
        System.clearProperty("mobilegw.url");
    }
}
