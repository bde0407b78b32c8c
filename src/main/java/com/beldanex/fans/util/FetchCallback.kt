/*
 * Turns an OkHttp async result into one of two callbacks: the body text for a successful response,
 * or an IOException for a network failure, a non-2xx status or a missing body.
 */
package com.beldanex.fans.util

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class FetchCallback(
    private val onError: (Exception) -> Unit,
    private val onSuccess: (String) -> Unit,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        onError(e)
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // string() reads the whole body at once; both callbacks run on OkHttp's callback
            // thread.
            val body = response.body?.string()
            if (body != null) {
                onSuccess(body)
            } else {
                onError(IOException("Empty body"))
            }
        } else {
            response.close()
            onError(IOException("Failed with code ${response.code}"))
        }
    }
}
