/*
 * Checks that the repository's collectible search sends the picker's options to the gateway and
 * returns a page paired with a count, or throws BusinessLogicException when the back end refuses.
 * A local HTTP server on a free port answers every path with the answer field and records the
 * request body, and the mobilegw.url system property points the client at it for each test. Each
 * test sets answer before querying and reads requestBody after the query returns.
 */
package com.beldanex.fans.biz.tab3.arrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions;
import com.beldanex.fans.biz.tab3.CollectibleItem;
import com.beldanex.fans.biz.tab3.Utils;
import com.beldanex.fans.biz.tab3.base.CollectibleCategory;
import com.beldanex.fans.biz.tab3.dal.RepositoryFactory;
import com.beldanex.fans.foundation.exception.BusinessLogicException;
import com.sun.net.httpserver.HttpServer;
import datasource.CollectiblePage;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import kotlin.Pair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picker's pages of collectibles come from the gallery-room search, filtered by its options. */
@RunWith(RobolectricTestRunner.class)
public class CollectibleQueryTest {
    /**
     * Started before and stopped after each test, together with the system property that names its
     * URL.
     */
    private HttpServer gateway;
    /**
     * Both fields are volatile because the server's handler thread reads answer and writes
     * requestBody while the test thread does the opposite.
     */
    private volatile String answer;
    private volatile String requestBody;

    @Before
    public void startGateway() throws Exception {
        // Port 0 asks the system for a free port, read back with getAddress when the URL is built.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            // The request is read in full before the reply is sent, so requestBody is complete by
            // the time the client has its response.
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so the declared size
            // matches what is written.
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
        // Cleared so the property does not keep pointing at a stopped server after the test.
        System.clearProperty("mobilegw.url");
    }

    @Test
    public void filteredPageBecomesArrangeItems() throws Exception {
        // One VIDEO asset with heatIsPositive true and thumbNum 3; hasNext true and
        // currentGalleryMaxAssetNum 17 are what the page flag and the pair's second value are
        // checked against.
        answer = "{\"bizStatusCode\":10000,\"hasNext\":true,\"currentGalleryMaxAssetNum\":17,\"assetList\":["
                + "{\"key\":\"k1\",\"skuType\":\"VIDEO\",\"thumbnailUrl\":\"https://img.example/1.png\",\"heatStr\":\"1.2w\",\"heatIsPositive\":true,\"thumbNum\":3,\"thumbNumStr\":\"3\"}]}";
        CollectibleSearchOptions options = new CollectibleSearchOptions();
        options.setKeyword("cat");
        options.setTime("2024");

        // Asks for page 2 with a page size of 20; the pair holds the page and the answer's
        // currentGalleryMaxAssetNum.
        Pair<CollectiblePage, Integer> page = RepositoryFactory.Companion.getRepository().queryCollectibles(options, 2, 20);

        // The body is a JSON array whose first element holds the fields: keyword arrives as
        // searchText, time as receiveTimeYear, the page number as pageNum, and searchSource is
        // BIZ_SPACE.
        JSONObject sent = JSONArray.parseArray(requestBody).getJSONObject(0);
        assertEquals("BIZ_SPACE", sent.getString("searchSource"));
        assertEquals("cat", sent.getString("searchText"));
        assertEquals("2024", sent.getString("receiveTimeYear"));
        assertEquals(2, sent.getIntValue("pageNum"));
        assertTrue(page.getFirst().hasMore());
        assertEquals(Integer.valueOf(17), page.getSecond());
        // Mapping the first asset turns skuType into the category, heatIsPositive into the hot
        // flag and thumbNum into the like count.
        CollectibleItem item = Utils.CollectibleMapper.INSTANCE.toCollectibleItem(page.getFirst().getItems().get(0));
        assertEquals(CollectibleCategory.VIDEO, item.getType());
        assertTrue(item.isHot());
        assertEquals(3, item.getLikeCount());
    }

    @Test
    public void refusedSearchThrowsWithTheBackEndsStatus() {
        answer = "{\"bizStatusCode\":20001,\"bizStatusMessage\":\"busy\"}";
        try {
            // Null options: the request still goes out but carries no searchText.
            RepositoryFactory.Companion.getRepository().queryCollectibles(null, 1, 20);
            fail();
        } catch (Exception e) {
            // Only a BusinessLogicException with status 20001 passes; fail() above throws an
            // AssertionError, which is not an Exception, so it escapes this catch and fails the
            // test.
            assertTrue(e instanceof BusinessLogicException);
            assertEquals(20001, ((BusinessLogicException) e).getBizStatusCode());
            assertFalse(requestBody.contains("searchText"));
        }
    }
}
