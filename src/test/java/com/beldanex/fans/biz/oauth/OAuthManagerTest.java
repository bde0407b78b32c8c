/*
 * Tests OAuthManager.getAuthCode against a TestGateway that is created before each test and closed
 * after it. The gateway answers RPC operations from its answers map and records request bodies per
 * operation. The callback writes the shared error and code fields. askAndWait polls up to 200
 * times at 25 ms, about five seconds, idling the main looper each round so callbacks posted to it
 * run. It stops as soon as code is non-null, including the empty string that error answers carry,
 * so code must be reset to null before asking again.
 */
package com.beldanex.fans.biz.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.framework.service.network.TestGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * An H5 app's auth code for a tenant, as the OAuth JS call asks OAuthManager for it, from a
 * gateway on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthManagerTest {
    /**
     * The operation the auth code request is sent as. It keys both the gateway's prepared answers
     * and its recorded bodies.
     */
    private static final String TRY_FETCH = "com.pelrilia.antchain.mymobileprod.service.user.tryToFetchAuthCode";
    private TestGateway gateway;
    private OAuthError error;
    private String code;

    @Before
    public void startGateway() throws Exception {
        gateway = new TestGateway();
    }

    @After
    public void stopGateway() {
        gateway.close();
    }

    private void askAndWait(FragmentActivity activity) throws InterruptedException {
        OAuthManager.INSTANCE.getAuthCode(activity, "2021000", "https://h5.example/page", (e, authCode) -> {
            error = e;
            code = authCode;
            return Unit.INSTANCE;
        });
        // If no answer arrives, the loop simply ends and the assertions that follow fail on the
        // unset fields.
        for (int i = 0; i < 200 && code == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The page's authorizeUserInfo call (JsapiPlugin -> OAuthHandler) answers the gateway's code for its url. */
    @Test
    public void authorizedTenantGetsTheGatewaysCode() throws Exception {
        gateway.answers.put(TRY_FETCH, "{\"bizStatusCode\":10000,\"authCode\":\"code-1\"}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        H5Bundle h5Bundle = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://h5.example/page");
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        List<JSONObject> answers = new ArrayList<>();
        // Only tenantId is sent. The redirectUrl the gateway receives comes from the url param the
        // page was created with.
        page.dispatch("authorizeUserInfo", new JSONObject().fluentPut("tenantId", "2021000"), answers::add);
        // The same bounded wait as askAndWait, here ending on the first answer to the page.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("code-1", answers.get(0).getString("authCode"));
        // The recorded body is a JSON array whose first element is the request object.
        JSONObject request = JSONArray.parseArray(gateway.bodies.get(TRY_FETCH)).getJSONObject(0);
        assertEquals("2021000", request.getString("tenantId"));
        assertEquals("https://h5.example/page", request.getString("redirectUrl"));
    }

    @Test
    public void busyGatewayIsALimitedErrorAndAnOtherStatusAServerError() throws Exception {
        // No answer is set for TRY_FETCH in this first call. The traced result is LIMITED with
        // error 100201 and an empty code.
        askAndWait(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertSame(OAuthError.LIMITED, error);
        assertEquals(100201, error.getError());
        assertEquals("", code);

        // Without this reset, askAndWait would return at once on the previous empty code.
        code = null;
        // A bizStatusCode of 20001 comes back as SERVER, carrying that number and the
        // bizStatusMessage text.
        gateway.answers.put(TRY_FETCH, "{\"bizStatusCode\":20001,\"bizStatusMessage\":\"no tenant\"}");
        askAndWait(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertSame(OAuthError.SERVER, error);
        assertEquals(20001, error.getError());
        assertEquals("no tenant", error.getErrorMessage());
    }

    @Test
    public void withoutActivityTheAnswerIsAnUnknownErrorAtOnce() {
        // With a null activity, the callback runs before getAuthCode returns, so no waiting loop
        // is needed.
        OAuthManager.INSTANCE.getAuthCode(null, "2021000", null, (e, authCode) -> {
            error = e;
            code = authCode;
            return Unit.INSTANCE;
        });
        assertSame(OAuthError.UNKNOWN, error);
        assertEquals("", code);
    }
}
