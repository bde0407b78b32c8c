package com.beldanex.fans.biz.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** BB03: the AIGC facade called through the framework's RPC service, against a gateway on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AIGCImageServiceTest {
    private HttpServer gateway;
    private final Map<String, String> bodies = new HashMap<>();

    @Before
    public void startGateway() throws Exception {
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            String op = exchange.getRequestHeaders().getFirst("Operation-Type");
            bodies.put(op.substring(op.lastIndexOf('.') + 1), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = op.endsWith("initAiGcImg")
                    ? "{\"success\":true,\"aigcInitId\":\"g1\",\"templateInfo\":{\"url\":\"https://cdn.example/t.pag\",\"sourceList\":[{\"type\":\"image\",\"index\":0}]}}"
                    : "{\"success\":true,\"status\":\"READY\",\"nextQueryInterval\":3000,\"imgInfos\":[{}]}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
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

    @Test
    public void initThenQueryGoToTheirOperations() {
        RpcService rpc = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        IAIGCImageService service = rpc.getRpcProxy(IAIGCImageService.class);

        AIGCInitImgRequest init = new AIGCInitImgRequest();
        init.setStyleCode("s1");
        AIGCInitImgResult initResult = service.requestAIGCImage(init);
        AIGCImageQueryRequest query = new AIGCImageQueryRequest();
        query.setAigcInitId(initResult.getAigcInitId());
        AIGCImageQueryResult queryResult = service.queryAiGcImg(query);

        assertEquals("g1", initResult.getAigcInitId());
        assertTrue(initResult.getTemplateInfo().valid());
        assertEquals("image", initResult.getTemplateInfo().getSourceList().get(0).getType());
        assertTrue(bodies.get("initAiGcImg").contains("s1"));
        assertTrue(bodies.get("queryAiGcImg").contains("g1"));
        assertEquals("READY", queryResult.getStatus());
        assertEquals(3000L, (long) queryResult.getNextQueryInterval());
        assertEquals(1, queryResult.getImgInfos().size());
    }
}
