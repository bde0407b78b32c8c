/*
 * Registers the app's engine commands, looks up the download command in ActionRegistry and calls
 * it twice, once with no uri and once against a local HTTP server that serves three bytes. The
 * callback appends either an error code or the success data to one list, which the test polls with
 * main-looper idling until both answers have arrived.
 */
package com.beldanex.fans.engine

import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.siref.v3.ActionCallback
import com.beldanex.siref.v3.ActionRegistry
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The engine's "download" command, as the app registers it, fetches the file through the
 * app's download session and answers with its local path; a request without uri is refused (1002).
 */
@RunWith(RobolectricTestRunner::class)
class DownloadCommandTest {

    @Test
    fun downloadAnswersWithLocalPath() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Declares a 3-byte length and writes exactly those bytes, so the saved file's length can
        // be checked.
        server.createContext("/m.glb") { exchange ->
            exchange.sendResponseHeaders(200, 3)
            exchange.responseBody.use { it.write(byteArrayOf(1, 2, 3)) }
        }
        server.start()
        try {
            // Commands are registered before find so the download command is present in
            // ActionRegistry.
            EngineCommands.register()
            val answers = mutableListOf<Any>()
            // onError and onFailure both record only the code, so the list holds Ints for refusals
            // and JSONObjects for successes.
            val callback = object : ActionCallback {
                override fun onSuccess(data: JSONObject) {
                    answers.add(data)
                }

                override fun onError(code: Int, message: String?) {
                    answers.add(code)
                }

                override fun onFailure(data: JSONObject, code: Int, message: String?) {
                    answers.add(code)
                }
            }
            val command = ActionRegistry.find("download")!!
            // An empty request has no uri; its 1002 is expected at index 0, ahead of the
            // download's answer.
            command.handle("download", JSONObject(), callback)
            val uri = "http://127.0.0.1:${server.address.port}/m.glb"
            command.handle("download", JSONObject().fluentPut("uri", uri).fluentPut("identifier", "m1"), callback)
            // Up to 400 rounds of 25 ms, about ten seconds; if fewer than two answers arrive, the
            // reads below fail.
            for (i in 0 until 400) {
                if (answers.size >= 2) break
                Thread.sleep(25)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(1002, answers[0])
            val done = answers[1] as JSONObject
            assertEquals("m1", done.getString("identifier"))
            // The file at localPath must hold the three bytes the server sent.
            assertEquals(3L, File(done.getString("localPath")).length())
        } finally {
            server.stop(0)
        }
    }
}
