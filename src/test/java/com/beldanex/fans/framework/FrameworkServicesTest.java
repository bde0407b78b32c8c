/*
 * Exercises services as the app looks them up, against a TestGateway started before each test and
 * closed after. Each test puts an answer per operation type in gateway.answers and triggers a
 * service call whose result arrives on another thread. It waits with await, which polls an
 * AtomicReference while running main-thread tasks. It then checks the returned value and the
 * request body the gateway kept for that operation, read as a JSON array whose first element is
 * the request. The login history test uses storage only and makes no gateway call.
 */
package com.beldanex.fans.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.codescan.network.ScanNetworkService;
import com.beldanex.fans.foundation.gallery.GalleryManager;
import com.beldanex.fans.foundation.member.DefaultMemberService;
import com.beldanex.fans.foundation.member.LoginHistoryRepository;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.face.FaceService;
import com.beldanex.fans.framework.service.member.LoginHistoryItem;
import com.beldanex.fans.framework.service.member.LoginWay;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.network.TestGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The framework's services as the app finds them (MicroContextFactory.findService), each call going
 * through the async RPC envelope to a gateway on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkServicesTest {
    /**
     * This is the shared prefix of the operation types. Each test appends the facade method, for
     * example user.verifySmsAndLogin.
     */
    private static final String OP = "com.pelrilia.antchain.mymobileprod.service.";
    private TestGateway gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new TestGateway();
        // The member service singleton made its user proxy before this gateway existed. That proxy
        // is read by reflection from the userService field and pointed at the new address.
        gateway.reach((Object) ReflectionHelpers.getField(DefaultMemberService.getInstance(), "userService"));
    }

    @After
    public void stopGateway() {
        gateway.close();
    }

    /** Waits for an answer from the executor thread, running main-thread posts meanwhile. */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // After 200 rounds of 25 ms, about 5 seconds, the loop gives up and returns null, and the
        // caller's assert then fails.
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    private static User user(String id) {
        User user = new User();
        user.setUserIdentifier(id);
        return user;
    }

    /** Without a network the envelope answers the wrapper's callback and sends nothing. */
    @Test
    public void offlineCallEndsAsNetworkUnavailable() throws Exception {
        // The envelope asks the app's base context whether a network is up.
        ConnectivityManager connectivity = (ConnectivityManager) BaseUtil.getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved first so the finally block can restore it for later tests.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AtomicReference<NativeResult> answer = new AtomicReference<>();
        try {
            GalleryManager.getInstance().follow("u2", (result, followResult) -> answer.set(result));

            assertTrue(await(answer).isNetworkError());
            // An empty bodies map means no request reached the gateway.
            assertTrue(gateway.bodies.isEmpty());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /** An SMS login returns the user, and the login history keeps it as current. */
    @Test
    public void smsLoginKeepsTheUserAsCurrent() throws Exception {
        // The answer's hasOperationPassword of 1 is read back as true on the User the callback
        // receives.
        gateway.answers.put(OP + "user.verifySmsAndLogin",
                "{\"bizStatusCode\":10000,\"userInfo\":{\"userId\":\"u1\",\"nickname\":\"Ann\",\"hasOperationPassword\":1}}");
        MemberService member = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        AtomicReference<User> answer = new AtomicReference<>();

        member.verifySmsAndLogin("13800000000", "1234", "dev-1", (result, user) -> answer.set(user));

        assertTrue(await(answer).hasOperationPassword());
        assertTrue(member.isLogin());
        assertEquals("Ann", member.getCurrentUserInfo().getNickName());
        // The SMS code is sent as smsCode in the first element of the request array.
        assertEquals("1234", JSONArray.parseArray(gateway.bodies.get(OP + "user.verifySmsAndLogin"))
                .getJSONObject(0).getString("smsCode"));
        ((DefaultMemberService) member).clearLoginStatus(answer.get()); // the member service outlives the test
    }

    /** The history stores a user once, newest last, through the framework's storage service. */
    @Test
    public void loginHistoryKeepsEachUserOnce() {
        LoginHistoryRepository repository = new LoginHistoryRepository();
        // The repository reads and writes the framework's storage, so anything stored by earlier
        // tests is cleared first.
        repository.removeAllItems();
        repository.addItem(new LoginHistoryItem(user("a"), LoginWay.PHONE_NUMBER));
        repository.addItem(new LoginHistoryItem(user("b"), LoginWay.PHONE_NUMBER));
        // Adding user a again replaces its earlier entry and moves it to the end, now with the
        // newer login way.
        repository.addItem(new LoginHistoryItem(user("a"), LoginWay.LOGIN_INVALID));

        // A new repository reads back from storage, so the check covers what was saved and not
        // just what is in memory.
        LinkedList<LoginHistoryItem> items = new LoginHistoryRepository().loadAllItems();
        assertEquals(2, items.size());
        // User b is first because the second addition of a moved a to the end.
        assertEquals("b", items.getFirst().getUser().getUserIdentifier());
        assertEquals(LoginWay.LOGIN_INVALID, items.getLast().getLoginWay());
    }

    /** The ZIM id comes from the gateway, then the face check (no device here) is cancelled. */
    @Test
    public void faceVerifyAsksForAZimIdThenEndsCancelled() throws Exception {
        gateway.answers.put(OP + "user.fetchZimId", "{\"bizStatusCode\":10000,\"zimId\":\"zim-1\"}");
        FaceService face = (FaceService) MicroContextFactory.getInstance().findService(MicroServiceType.FACE);
        AtomicReference<Object[]> answer = new AtomicReference<>();

        face.fetchZimIdAndVerify(null, "OPERATION_PASSWORD",
                (result, response, zimId) -> answer.set(new Object[]{response, zimId}));

        Object[] got = await(answer);
        assertEquals("zim-1", got[1]);
        // With no face device here, verification ends with a response that maps to code 1003, the
        // cancelled outcome.
        assertEquals(1003, NativeResult.buildZimResponseResult((com.alipay.face.api.ZIMResponse) got[0]).code);
        JSONObject request = JSONArray.parseArray(gateway.bodies.get(OP + "user.fetchZimId")).getJSONObject(0);
        // The bizType passed to fetchZimIdAndVerify is forwarded in the ZIM id request.
        assertEquals("OPERATION_PASSWORD", request.getString("bizType"));
    }

    /** A scanned login code is queried on the QR facade and its redirect handed back. */
    @Test
    public void scannedCodeQueryGivesTheRedirect() throws Exception {
        gateway.answers.put(OP + "queryQrCode", "{\"bizStatusCode\":10000,\"redirectUri\":\"https://fans.example/ok\"}");
        AtomicReference<String> answer = new AtomicReference<>();

        // The callback's first argument is the redirect URI taken from the answer.
        new ScanNetworkService().queryQrCode("qr-1", (data, result) -> answer.set(data));

        assertEquals("https://fans.example/ok", await(answer));
        assertEquals("qr-1", JSONArray.parseArray(gateway.bodies.get(OP + "queryQrCode")).getJSONObject(0).getString("code"));
    }
}
