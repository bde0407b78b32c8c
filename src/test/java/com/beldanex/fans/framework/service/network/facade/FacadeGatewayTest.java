/*
 * Calls facade methods directly through proxies from the framework's RpcService, with canned
 * answers and recorded bodies kept in a local TestGateway. The service helper looks up RpcService
 * in the launcher agent's micro application context on every call and asks it for a proxy of the
 * given interface, so each facade call is synchronous. The tests check the typed results built
 * from the answers, the bodies that were posted, and how NativeResult classifies an RpcException
 * or a result whose status is not the success status.
 */
package com.beldanex.fans.framework.service.network.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService;
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileAuthBaseRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.TouchService;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.model.TouchWidgetModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.request.TouchPullRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.request.TouchUserEventRecordRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.result.TouchPullResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.result.TouchUserEventRecordResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Facade methods added for their callers (user facade, touch facade), called through
 * the framework's RPC service as RpcInvoker and DefaultNetworkService get their proxies, against a
 * gateway on this machine; a gateway error becomes the NativeResult the async envelope hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class FacadeGatewayTest {
    /**
     * Recreated before each test and closed after it, so stored answers and recorded bodies never
     * carry over.
     */
    private TestGateway gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new TestGateway();
    }

    @After
    public void stopGateway() {
        gateway.close();
    }

    /**
     * Resolved anew on each use, so a test can call it several times and get a proxy from the
     * service currently registered.
     */
    private static <T> T service(Class<T> clazz) {
        RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        return rpcService.getRpcProxy(clazz);
    }

    @Test
    public void userFacadeAnswersIpInfoAndAGatewayErrorBecomesANativeResult() {
        gateway.answers.put("com.pelrilia.antchain.mymobileprod.service.user.fetchIpInfo",
                "{\"bizStatusCode\":10000,\"ipInfo\":\"127.0.0.1-CN-Hangzhou-local\"}");
        // The ipInfo string is copied verbatim from the answer into the result object.
        assertEquals("127.0.0.1-CN-Hangzhou-local", service(UserService.class).fetchIpInfo().ipInfo);

        MobileAuthBaseRequest request = new MobileAuthBaseRequest();
        request.tenantId = "2021000";
        try {
            // The test depends on this call throwing RpcException; if it returns normally, fail()
            // ends the test.
            service(UserService.class).tryToFetchAuthCode(request);
            fail();
        } catch (RpcException e) {
            // Wrapping the exception in NativeResult is the path the async envelope uses. With
            // code 100201 it reports isExceedLimit.
            NativeResult result = new NativeResult(e);
            assertTrue(result.isExceedLimit());
            assertEquals(100201, e.getCode());
        }
        // The request body is recorded even though the call threw, so tenantId 2021000 can still
        // be checked after the failure.
        assertEquals("2021000", JSONArray.parseArray(
                gateway.bodies.get("com.pelrilia.antchain.mymobileprod.service.user.tryToFetchAuthCode")).getJSONObject(0).getString("tenantId"));
    }

    @Test
    public void touchFacadePullsTheBoothWidgetsAndRecordsEvents() {
        // The answer nests a map of booths, each booth holding a widgets list, and each widget a
        // widgetDefine with a linkList; the assertions read down that path.
        gateway.answers.put("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.pull",
                "{\"bizStatusCode\":10000,\"booths\":{\"TAB_UGC_ENTRANCE\":{\"widgets\":[{\"widgetCode\":\"w1\","
                        + "\"widgetType\":\"BANNER\",\"widgetDefine\":{\"title\":\"Make one\",\"linkList\":"
                        + "[{\"linkLabel\":\"Go\",\"linkUrl\":\"https://fans.example/ugc\"}]}}]}}}");
        // This answer has recordResult only and no bizStatusCode, which the later assertions rely
        // on.
        gateway.answers.put("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.recordUserEvent",
                "{\"recordResult\":true}");
        TouchPullRequest pull = new TouchPullRequest();
        pull.booths = Collections.singletonList("TAB_UGC_ENTRANCE");

        // The booths in the request name which booth map entries are expected back; here there is
        // one, TAB_UGC_ENTRANCE.
        TouchPullResult result = service(TouchService.class).pull(pull);

        assertEquals(Integer.valueOf(10000), result.bizStatusCode);
        TouchWidgetModel widget = result.booths.get("TAB_UGC_ENTRANCE").widgets.get(0);
        assertEquals("BANNER", widget.widgetType);
        assertEquals("https://fans.example/ugc", widget.widgetDefine.linkList.get(0).linkUrl);

        TouchUserEventRecordRequest record = new TouchUserEventRecordRequest();
        record.eventType = "SHOW";
        TouchUserEventRecordResult recorded = service(TouchService.class).recordUserEvent(record);
        assertTrue(recorded.recordResult);
        // An answer without a status keeps the result's internal-error default.
        assertEquals(Integer.valueOf(10002), recorded.bizStatusCode);
        // Because the status kept its 10002 default, NativeResult built from the result reports
        // failure even though recordResult is true.
        assertFalse(new NativeResult(recorded).isSuccess());
    }
}
