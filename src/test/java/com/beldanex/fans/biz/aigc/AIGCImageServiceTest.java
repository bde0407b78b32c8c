/*
 * Runs the AIGC image calls against a local HTTP server whose address is put into the mobilegw.url
 * system property before each test and cleared after. The handler stores each request body under
 * the last dotted segment of its Operation-Type header, then answers init operations with id g1
 * and a template and every other operation with a READY status. One test reaches the service
 * through a page's nativePolling bridge call and polls until the status is success; the other
 * calls init and query directly through the framework's RPC proxy and checks which body reached
 * which operation.
 */
package com.beldanex.fans.biz.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.framework.service.common.RpcService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The AIGC facade, through a page's polling call and the framework's RPC service, against a gateway on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AIGCImageServiceTest {
    /**
     * Created on an OS-chosen local port before each test and stopped after it.
     */
    private HttpServer gateway;
    /**
     * The handler runs on the server's own thread while the test thread reads, hence a concurrent
     * map; a header ending in .queryAiGcImg is stored under queryAiGcImg.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    @Before
    public void startGateway() throws Exception {
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            String op = exchange.getRequestHeaders().getFirst("Operation-Type");
            // If the header has no dot, lastIndexOf gives -1 and the +1 keeps the whole value as
            // the key.
            bodies.put(op.substring(op.lastIndexOf('.') + 1), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only operations ending in initAiGcImg get the init answer; the query and any other
            // operation get READY with one empty image info and a next interval of 3000 ms.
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

    /** As a page reaches it: nativePolling startPoll (aiAvatar) queries until READY; queryStatus then answers success. */
    @Test
    public void pagePollingQueriesUntilReady() throws Exception {
        // A plain activity hosts the H5 page that the bridge calls are dispatched to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/avatar.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
        List<JSONObject> answers = new CopyOnWriteArrayList<>();

        // startPoll is expected to answer error 0 first, and its aigcInitId g9 must appear in the
        // body sent to queryAiGcImg.
        page.dispatch("nativePolling", JSONObject.parseObject(
                "{\"action\":\"startPoll\",\"bizType\":\"aiAvatar\",\"params\":{\"aigcInitId\":\"g9\"}}"), answers::add);
        JSONObject status = null;
        // Up to 300 rounds of 10 ms: each round runs main-looper work, asks queryStatus, and reads
        // the data of the latest answer until its status is success.
        for (int i = 0; i < 300 && (status == null || !"success".equals(status.getString("status"))); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            page.dispatch("nativePolling", JSONObject.parseObject(
                    "{\"action\":\"queryStatus\",\"bizType\":\"aiAvatar\"}"), answers::add);
            status = answers.get(answers.size() - 1).getJSONObject("data");
        }

        assertEquals(0, answers.get(0).getIntValue("error"));
        assertTrue(bodies.get("queryAiGcImg").contains("g9"));
        assertEquals("success", status.getString("status"));
        // Once ready, the status data reports progress 100 and holds the gateway's answer as a
        // JSON string whose own status is READY.
        assertEquals(100, status.getIntValue("progress"));
        assertEquals("READY", JSONObject.parseObject(status.getString("data")).getString("status"));
    }

    @Test
    public void initThenQueryGoToTheirOperations() {
        // The RPC service is found through the launcher's context by interface name, and the AIGC
        // interface is proxied through it.
        RpcService rpc = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        IAIGCImageService service = rpc.getRpcProxy(IAIGCImageService.class);

        AIGCInitImgRequest init = new AIGCInitImgRequest();
        init.setStyleCode("s1");
        // The id from the init answer, g1, feeds the query request, so a query body containing g1
        // shows the value was carried over.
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
        // The interval comes back as a boxed value and is unboxed to long to compare it with 3000.
        assertEquals(3000L, (long) queryResult.getNextQueryInterval());
        assertEquals(1, queryResult.getImgInfos().size());
    }
}
