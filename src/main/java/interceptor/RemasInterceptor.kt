/*
 * Marks the session's requests as the app's resource downloads with a User-Agent of its own,
 * unless the request already carries one.
 */
package interceptor

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

class RemasInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("User-Agent") != null) return chain.proceed(request)
        return chain.proceed(
            request.newBuilder().header("User-Agent", "FansRemas (Android ${Build.VERSION.RELEASE})").build()
        )
    }
}
