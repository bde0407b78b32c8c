/*
 * Checks that app-side callers of the gateway facades send the expected request and act on the
 * answer, using a local TestGateway. Each test stores a canned JSON answer in gateway.answers,
 * keyed by the full operation name, and then drives a real caller. It then reads what was posted
 * from gateway.bodies under the same key. Asynchronous callers put their result into an
 * AtomicReference, and await polls it while draining the Robolectric main looper, so callbacks
 * posted to the main thread can run. The gateway is created before each test and closed after it,
 * so answers and bodies do not carry over between tests.
 */
package com.beldanex.fans.framework.service.network.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.engine.EngineCommands;
import com.beldanex.fans.foundation.gallery.GalleryManager;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.framework.service.network.facade.scope.item.ItemService;
import com.beldanex.fans.framework.service.network.facade.scope.item.request.GetNftItemDetailRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionPageQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileThumbResult;
import com.beldanex.fans.uicontroller.HomeActivity;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.salescheme.SaleSchemeService;
import com.beldanex.fans.framework.service.network.facade.scope.salescheme.SubscribeRequest;
import com.beldanex.fans.util.FlowRequest;
import com.beldanex.fans.util.Resource2;
import com.beldanex.fans.util.RpcInvoker;
import com.beldanex.fans.util.ServiceLocator;
import com.beldanex.siref.v3.ActionCallback;
import com.beldanex.siref.v3.ActionRegistry;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log.LogService;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log.request.LogToServerItem;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log.request.LogToServerRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomDetailQueryResult;

import com.beldanex.fans.pagerouter.PageRouteManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The app's callers of the gateway facades (GalleryManager, PageRouteManager, NFCRouter, the engine's "rpc" command,
 * RpcInvoker, FlowRequest, ServiceLocator), against a gateway on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FacadeCallersTest {
    /**
     * Prefix of the social facade; test methods append an operation name such as "thumb" or
     * "queryGalleryRoomDetail" to build the key under which answers and bodies are stored.
     */
    private static final String SOCIAL = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.";
    private TestGateway gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new TestGateway();
        GalleryManager manager = GalleryManager.getInstance();
        // Passes the GalleryManager singleton's two service objects to the gateway. They are read
        // by field name through reflection, so renaming either field breaks setup for every test
        // here.
        gateway.reach((Object) ReflectionHelpers.getField(manager, "userRelationService"),
                ReflectionHelpers.getField(manager, "nftAssetService"));
    }

    @After
    public void stopGateway() {
        // Closing in @After, rather than at the end of each test, means the gateway also shuts
        // down when an assertion throws.
        gateway.close();
    }

    /**
     * Polls at most 200 times with a 25 ms sleep each, so about five seconds in all. It stops as
     * soon as the reference is non-null and returns whatever is there, or null on timeout.
     */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(25);
            // Idling the main looper runs callbacks that callers posted to the main thread;
            // without it the answer would never be set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    /** The gallery's share link is shortened through the common facade (PageRouteManager.getShortUrl); a refusal keeps the long link. */
    @Test
    public void shareLinkIsShortenedOrKeptLong() {
        String op = "com.pelrilia.antchain.mymobileprod.service.common.getShortUrl";
        String link = "https://m.beldanex.com/g?id=1";
        // A status of 10000 makes getShortUrl return the gateway's shortUrl.
        gateway.answers.put(op, "{\"bizStatusCode\":10000,\"shortUrl\":\"https://p.tb.cn/x\"}");
        assertEquals("https://p.tb.cn/x", PageRouteManager.getShortUrl(link));
        // Same shape with status 20001: the shortUrl field is present but ignored, and the
        // original link comes back unchanged.
        gateway.answers.put(op, "{\"bizStatusCode\":20001,\"shortUrl\":\"https://p.tb.cn/y\"}");
        assertEquals(link, PageRouteManager.getShortUrl(link));
    }

    /** A like on a gallery theme goes out as a GALLERY_TOPIC thumb. */
    @Test
    public void galleryThumbIsSentForTheTheme() throws Exception {
        gateway.answers.put(SOCIAL + "thumb", "{\"bizStatusCode\":10000,\"success\":true}");
        AtomicReference<MobileThumbResult> answer = new AtomicReference<>();

        // The callback's second argument is the typed thumb result; only that is kept for the
        // assertion.
        GalleryManager.getInstance().thumb("u1", "theme-1", GalleryManager.THUMB_REQUEST_OPERATION_THUMB,
                (result, thumbResult) -> answer.set(thumbResult));

        assertTrue(await(answer).success);
        // The recorded body is a JSON array of the call's arguments; element 0 is the request
        // object that the caller built.
        JSONObject request = JSONArray.parseArray(gateway.bodies.get(SOCIAL + "thumb")).getJSONObject(0);
        assertEquals("GALLERY_TOPIC", request.getString("contentType"));
        assertEquals("theme-1", request.getString("contentId"));
    }

    /** One page of the user's collection from the NFT asset facade. */
    @Test
    public void collectionPageComesFromTheNftAssetFacade() throws Exception {
        String op = "com.pelrilia.antchain.mymobileprod.service.nftasset.queryUserCollectionByPage";
        gateway.answers.put(op, "{\"bizStatusCode\":10000,\"collectionQueryResult\":{\"total\":41,\"hasNext\":true}}");
        AtomicReference<UserCollectionPageQueryResult> answer = new AtomicReference<>();

        // Arguments are page 2, size 20 and "AR"; only the first one is checked against the posted
        // body, where it appears as pageId.
        GalleryManager.getInstance().queryUserCollectionByPage(2, 20, "AR", (result, page) -> answer.set(page));

        // The total of 41 travels through the nested collectionQueryResult object into the typed
        // result as an Integer.
        assertEquals(Integer.valueOf(41), await(answer).collectionQueryResult.total);
        assertEquals(2, JSONArray.parseArray(gateway.bodies.get(op)).getJSONObject(0).getIntValue("pageId"));
    }

    /** A facade no screen calls yet still reaches its operation through the app's locator. */
    @Test
    public void unreachedItemFacadeAnswersThroughTheLocator() {
        gateway.answers.put("com.pelrilia.antchain.mymobileprod.service.item.getNftItemDetail",
                "{\"bizStatusCode\":10000,\"itemId\":\"i1\",\"itemRemainNum\":3}");
        GetNftItemDetailRequest request = new GetNftItemDetailRequest();
        request.itemId = "i1";

        // A synchronous call: ServiceLocator.get returns an ItemService proxy whose method blocks
        // for the answer, so no await is needed. The remaining count arrives as a Long.
        assertEquals(Long.valueOf(3), ServiceLocator.get(ItemService.class).getNftItemDetail(request).itemRemainNum);
    }

    /** The launcher opened by a tag whose link carries nfcBizCode goes to the campaign address the camp facade gives. */
    @Test
    public void nfcLaunchRoutesToTheCampaign() throws Exception {
        gateway.answers.put("com.pelrilia.antchain.mynftprod.common.service.facade.scope.camp.queryNfcCampInfo",
                "{\"bizStatusCode\":10000,\"campUrl\":\"beldanex://page/my\"}");
        // Gives the app's utility code the Robolectric application as its context before
        // HomeActivity is built.
        BaseUtil.setBaseContext(RuntimeEnvironment.getApplication());
        // An NDEF_DISCOVERED intent whose data link carries nfcBizCode=B7 stands in for a scanned
        // tag.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("https://m.beldanex.com/nfc?nfcBizCode=B7"));
        // setup() drives the activity through create, start and resume with the tag intent as its
        // launch intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tag).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        // The same polling as await, except that each round also asks the shadow activity for the
        // next started activity, because the route is chosen only after the camp answer arrives.
        for (int i = 0; i < 200 && next.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next.set(shadowOf(home).getNextStartedActivity());
        }

        // The campaign link from the answer ends in the "my" page, and the router turns that into
        // the ID_MY home tab extra.
        assertEquals("ID_MY", next.get().getStringExtra("home_tab_id"));
        // A plain substring check: the biz code from the tag's link must appear somewhere in the
        // posted body.
        assertTrue(gateway.bodies.get("com.pelrilia.antchain.mynftprod.common.service.facade.scope.camp.queryNfcCampInfo").contains("B7"));
    }

    /** The engine's "rpc" command calls a room operation by name; its reply is the room DTO's JSON. */
    @Test
    public void engineRpcCommandCallsARoomOperationByName() throws Exception {
        gateway.answers.put(SOCIAL + "queryGalleryRoomDetail", "{\"bizStatusCode\":10000,\"thumbNum\":12,\"isOwn\":true}");
        // Registers the engine's commands so that ActionRegistry can find the "rpc" handler used
        // below.
        EngineCommands.INSTANCE.register();
        AtomicReference<Object> answer = new AtomicReference<>();
        ActionCallback callback = new ActionCallback() {
            @Override public void onSuccess(JSONObject data) { answer.set(data); }
            // Errors are folded into a "code message" string, so one AtomicReference holds either
            // outcome; the second call compares against that string.
            @Override public void onError(int code, String message) { answer.set(code + " " + message); }
            // onFailure is left empty; if it were called, answer would stay null and await would
            // time out.
            @Override public void onFailure(JSONObject data, int code, String message) { }
        };

        // The "method" key holds the full operation name and "params" becomes the request object;
        // here params carries roomId r1.
        ActionRegistry.INSTANCE.find("rpc").handle("rpc", new JSONObject()
                .fluentPut("method", SOCIAL + "queryGalleryRoomDetail")
                .fluentPut("params", new JSONObject().fluentPut("roomId", "r1")), callback);
        // The reply is re-serialised and parsed into the room DTO, which checks that its fields
        // map onto MobileGalleryRoomDetailQueryResult.
        MobileGalleryRoomDetailQueryResult room = JSON.parseObject(
                ((JSONObject) await(answer)).toJSONString(), MobileGalleryRoomDetailQueryResult.class);
        assertEquals(Integer.valueOf(12), room.thumbNum);
        assertEquals("r1", JSONArray.parseArray(gateway.bodies.get(SOCIAL + "queryGalleryRoomDetail")).getJSONObject(0).getString("roomId"));

        // A busy gateway (1002) reaches the engine as its rate-limit code.
        answer.set(null);
        // Only "method" is given here, and no answer is stored for thumbGalleryRoom.
        ActionRegistry.INSTANCE.find("rpc").handle("rpc", new JSONObject().fluentPut("method", SOCIAL + "thumbGalleryRoom"), callback);
        assertEquals("1012 接口限流", await(answer));
    }

    /** The settings switch's subscribe call, run by RpcInvoker as SettingInfoFragment runs it. */
    @Test
    public void subscribeRefusedByTheServerIsNotSuccessful() throws Exception {
        gateway.answers.put("com.pelrilia.antchain.mymobileprod.service.mytouch.subject.subscribe",
                "{\"bizStatusCode\":20001,\"bizStatusMessage\":\"closed\"}");
        // RpcInvoker keeps the outcome (success flag, code, message) of the call it runs and
        // exposes it afterwards through getters.
        RpcInvoker invoker = new RpcInvoker();
        SaleSchemeService service = invoker.getService(SaleSchemeService.class);
        AtomicReference<Boolean> done = new AtomicReference<>();
        // The completion is registered before invoke, so it is in place when the call ends; it
        // reads isSuccessful at that point.
        invoker.completion(() -> done.set(invoker.isSuccessful()));

        // The lambda makes the actual facade call; RpcInvoker runs it and records the outcome.
        invoker.invoke(0, () -> service.subscribe(new SubscribeRequest()));

        // A status of 20001 counts as unsuccessful even though the call itself returned. The
        // status and bizStatusMessage are then copied to getCode and getMessage.
        assertFalse(await(done));
        assertEquals(20001, invoker.getCode());
        assertEquals("closed", invoker.getMessage());
    }

    /** A log batch goes to the log facade through FlowRequest, the way LogSender posts it. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void logBatchIsPostedThroughFlowRequest() throws Exception {
        String op = "com.pelrilia.antchain.mycontentcenter.common.service.mpaas.log.logToServer";
        gateway.answers.put(op, "{\"bizStatusCode\":10000}");
        LogToServerItem item = new LogToServerItem();
        item.bizCode = "fensili";
        item.content = "{\"event_id\":\"tap\"}";
        LogToServerRequest request = new LogToServerRequest();
        request.logList = Collections.singletonList(item);

        // FlowRequest.request is a Kotlin suspend function, so it is called through runBlocking,
        // with the coroutine's continuation passed in as a raw Continuation. It returns the Flow
        // without collecting it.
        Flow flow = (Flow) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                FlowRequest.INSTANCE.request(LogService.class,
                        (Function1<LogService, MobileBaseResult>) logService -> logService.logToServer(request), (Continuation) cont));
        // A second runBlocking collects every emission of the flow into a list, which performs the
        // log call.
        List<Object> states = (List<Object>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                FlowKt.toList(flow, new ArrayList<>(), (Continuation) cont));

        // The flow first emits Loading and then a Success for the 10000 answer, in that order.
        assertEquals(Resource2.Loading.INSTANCE, states.get(0));
        assertTrue(states.get(1) instanceof Resource2.Success);
        // The body is an argument array; its first element's logList holds the one item, so
        // bizCode reads back as "fensili".
        assertEquals("fensili", JSONArray.parseArray(gateway.bodies.get(op)).getJSONObject(0)
                .getJSONArray("logList").getJSONObject(0).getString("bizCode"));
    }
}
