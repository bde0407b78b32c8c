package com.beldanex.fans.authcenter

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.beldanex.fans.authcenter.meta.AuthException
import com.beldanex.fans.authcenter.meta.Request
import com.beldanex.fans.authcenter.pipeline.RequestCheckProcessor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The authorization centre's first step checks the request its link carries: tenant and
 * redirect URL must be set, and a request older than five minutes has expired.
 */
@RunWith(RobolectricTestRunner::class)
class AuthRequestCheckTest {

    /**
     * The !! forces a non-null result, so a link that fromUri itself rejects fails the test with a
     * NullPointerException before the processor ever sees it.
     */
    private fun request(query: String) =
        Request.fromUri(RuntimeEnvironment.getApplication(), Uri.parse("beldanex://auth?$query"))!!

    /**
     * Gives 0 when process returns normally and the exception's code when it throws AuthException;
     * any other exception propagates and fails the test.
     */
    private fun failure(request: Request): Int = try {
        runBlocking { RequestCheckProcessor().process(request) }
        0
    } catch (e: AuthException) {
        e.code
    }

    @Test
    fun linkRequestIsCheckedBeforeLogin() {
        // The link carries its time in seconds, and the next assertion shows that Request.time
        // keeps it in milliseconds.
        val now = System.currentTimeMillis() / 1000
        val fresh = request("tenantId=2021000&redirectUrl=https%3A%2F%2Ftenant.example%2Fback&time=$now")
        assertEquals(now * 1000, fresh.time)
        assertFalse(runBlocking { RequestCheckProcessor().process(fresh) })

        assertEquals(AuthException.CODE_REQUEST_ILLEGAL, failure(request("tenantId=2021000")))
        // 301 seconds is one second past the 300-second limit, so this link is just old enough to
        // count as expired.
        assertEquals(AuthException.CODE_REQUEST_EXPIRED,
            failure(request("tenantId=2021000&redirectUrl=https%3A%2F%2Ftenant.example&time=${now - 301}")))
    }
}
