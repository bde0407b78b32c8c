/*
 * Drives two script-module handlers, resource download and RPC, through a ModuleRegistry the way
 * the script engine dispatches them, and checks the JSON replies they send back. Each test
 * registers one handler under a type name, sends invocations with call, and waits with
 * awaitReplies until the reply list reaches the expected size before reading it through replyData.
 * Replies may be added from another thread, so the shared list is guarded by its own lock. The
 * main looper is idled while waiting so work posted to it can finish. Each call is answered before
 * the next is sent, so reply indexes follow call order.
 */
package com.beldanex.fans.biz.tab3

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.framework.service.network.TestGateway
import com.beldanex.siref.ModuleRegistry
import com.beldanex.siref.ScriptInvocation
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomDetailQueryResult
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The space script's modules as the engine dispatches them (ModuleRegistry), each
 * answering through its ScriptInvocation as LuaManager.OnNativeMessage "On<method>".
 */
@RunWith(RobolectricTestRunner::class)
class SpaceScriptModulesTest {

    /**
     * Replies in arrival order; index 0 is the first call's answer only because each test waits
     * for one reply before sending the next call.
     */
    private val replies = mutableListOf<JSONObject>()

    @Before
    fun setUp() {
        // Gives AppContextHolder the Robolectric application before any handler is built or
        // called.
        AppContextHolder.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Wraps the arguments in a ScriptInvocation whose callback ignores its first two arguments and
     * keeps only the JSON text, parsed, so tests assert on fields rather than raw strings.
     */
    private fun call(registry: ModuleRegistry, type: String, method: String, data: String) {
        registry.dispatch(ScriptInvocation(type, method, data) { _, _, json ->
            synchronized(replies) { replies.add(JSON.parseObject(json)) }
        })
    }

    /**
     * Polls up to 400 times, 25 ms apart, which is about ten seconds; on timeout it returns
     * without failing, and reading a missing index in the test then throws instead.
     */
    private fun awaitReplies(count: Int) {
        for (i in 0 until 400) {
            if (synchronized(replies) { replies.size } >= count) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * The reply's data field is itself a JSON string, so it is parsed a second time; replyData(1),
     * for example, gives the state, path and id of the second answer.
     */
    private fun replyData(index: Int): JSONObject = JSON.parseObject(replies[index].getString("data"))

    /** Resource.Download of a showcase model answers with its local path (state 0); an unknown id with state 1. */
    @Test
    fun resourceDownloadAnswersWithTheModelPath() {
        // A room detail with one showcase model keyed k1 and bizStatusCode 10000.
        val detail = JSON.parseObject(
            "{\"bizStatusCode\":10000,\"galleryRoomModel\":{\"roomId\":\"r1\",\"showcaseModelList\":" +
                "[{\"index\":0,\"showcaseId\":\"s1\",\"key\":\"k1\",\"resourceFileId\":\"f1\"," +
                "\"resourceUrl\":\"http://127.0.0.1:9/k1.glb\"}]}}",
            MobileGalleryRoomDetailQueryResult::class.java
        )
        val store = DataProvider()
        // metaData is set before init, the order the test relies on for getItems to see the
        // showcase model.
        store.gallery = MetaGallery("r1").also { it.metaData = detail; it.init() }
        val model = store.getGallery()!!.getItems()[0].asset!!.resource
        // Creates the model's file at its local path, parent directories first, so the k1 download
        // can answer with an existing file.
        File(model.path).apply { parentFile!!.mkdirs(); writeText("glb") }
        // A set-up FragmentActivity, because ResourceScriptHandler is constructed with one.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val registry = ModuleRegistry()
        registry.register("Resource", ResourceScriptHandler(store, activity))

        // The unknown id is sent and answered first, so reply 0 is the refusal with state 1 and
        // reply 1 the k1 answer with state 0.
        call(registry, "Resource", "Download", "{\"id\":\"nope\"}")
        awaitReplies(1)
        call(registry, "Resource", "Download", "{\"id\":\"k1\"}")
        awaitReplies(2)

        // The reply method is "On" followed by the called method name, here OnDownload.
        assertEquals("OnDownload", replies[0].getString("method"))
        assertEquals(1, replyData(0).getIntValue("state"))
        assertEquals(0, replyData(1).getIntValue("state"))
        assertEquals(model.path, replyData(1).getString("path"))
        assertEquals("k1", replyData(1).getString("id"))
    }

    /** RPC.queryGalleryRoomDetail reads the room through the gallery facade; a refused answer is an error reply. */
    @Test
    fun rpcQueriesTheRoomDetail() {
        // answers is keyed by operation type and gives the body sent back; bodies is keyed the
        // same way and keeps the request received; close runs in finally so a failed assertion
        // still releases the gateway.
        val gateway = TestGateway()
        val op = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryGalleryRoomDetail"
        try {
            val registry = ModuleRegistry()
            registry.register("RPC", RpcScriptHandler())
            // The answer is swapped between the two calls: the first sees 10000 with thumbNum 3,
            // the second the refusal 20001.
            gateway.answers[op] = "{\"bizStatusCode\":10000,\"thumbNum\":3,\"galleryRoomModel\":{\"roomId\":\"r1\"}}"
            call(registry, "RPC", "queryGalleryRoomDetail", "{\"roomId\":\"r1\",\"previewId\":\"p1\"}")
            awaitReplies(1)
            gateway.answers[op] = "{\"bizStatusCode\":20001,\"bizStatusMessage\":\"no room\"}"
            call(registry, "RPC", "queryGalleryRoomDetail", "{\"roomId\":\"r2\"}")
            awaitReplies(2)

            // bodies holds one request per operation key, so after two calls it shows the second
            // call's roomId r2; the body is a JSON array whose first element is the request
            // object.
            val request = JSON.parseArray(gateway.bodies[op]).getJSONObject(0)
            assertEquals("r2", request.getString("roomId"))
            assertEquals("OnqueryGalleryRoomDetail", replies[0].getString("method"))
            assertEquals(3, replyData(0).getIntValue("thumbNum"))
            assertEquals("r1", replyData(0).getJSONObject("galleryRoomModel").getString("roomId"))
            // A refused answer comes back with its bizStatusCode under errorCode in the reply's
            // data.
            assertEquals(20001, replyData(1).getIntValue("errorCode"))
        } finally {
            gateway.close()
        }
    }
}
