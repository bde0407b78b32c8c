/*
 * Checks request signing by running a real user-info RPC through the app's network service against
 * a local gateway, which stores each request's headers in received[0]. The config service is
 * swapped for one that lists the operation type as signed, and a sign byte code is set on
 * RpcSigner before the call. The test then recomputes the signature itself: lowercase hex
 * HmacSHA256 over the operation type, two ampersands and the hx header, keyed by the byte code. It
 * expects that value in the qm header and X-Source set to fans. tearDown stops the gateway and
 * puts back a plain config service.
 */
package com.beldanex.fans.foundation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.network.NetworkService;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;
import com.beldanex.fans.security.RpcSigner;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing: a listed operation reaches the gateway with its mix value and its signature under
 * the server's sign byte code.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonInterceptorTest {
    private static final String OP = "com.pelrilia.antchain.mymobileprod.service.user.fetchUserInfo";
    private HttpServer gateway;
    /**
     * A one-element array lets the handler lambda, which runs on the server thread, hand the
     * headers back to the test.
     */
    private final Headers[] received = new Headers[1];

    @After
    public void tearDown() {
        gateway.stop(0);
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), new ConfigService());
    }

    @Test
    public void listedOperationIsSigned() throws Exception {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), new ConfigService() {
                    @Override
                    public String getConfig(String key) {
                        // Only the signing-list key has a value, and that list holds just the
                        // operation under test.
                        return "rpc_sign_operation_types".equals(key) ? OP : null;
                    }
                });
        RpcSigner.activeByteCode("byte-code-from-user-info");
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            received[0] = exchange.getRequestHeaders();
            byte[] body = "{\"bizStatusCode\":10000}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();

        NetworkService network = (NetworkService) MicroContextFactory.getInstance().findService(MicroServiceType.NETWORK);
        UserService userService = network.createService(UserService.class);
        RpcInvokeContext context = network.getRpcInvokeContext(userService);
        // Setting the gateway URL on this proxy's invoke context makes the call reach the local
        // server.
        context.setGwUrl("http://127.0.0.1:" + gateway.getAddress().getPort() + "/mgw.htm");
        assertEquals(10000, (int) userService.fetchUserInfo().bizStatusCode);

        String hx = received[0].getFirst("hx");
        assertFalse(hx.isEmpty());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("byte-code-from-user-info".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // For an hx value h, the signed text is OP, then &&, then h.
        byte[] digest = mac.doFinal((OP + "&&" + hx).getBytes(StandardCharsets.UTF_8));
        StringBuilder qm = new StringBuilder();
        // Each byte becomes two lowercase hex digits, so the 32-byte digest gives 64 characters.
        for (byte b : digest) {
            qm.append(String.format("%02x", b));
        }
        assertEquals(qm.toString(), received[0].getFirst("qm"));
        assertEquals("fans", received[0].getFirst("X-Source"));
    }
}
