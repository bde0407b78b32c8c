/*
 * Answers a download from the files shipped in the app's assets when one is there: a request
 * for URL u is served from assets/remas/<MD5 of u>; anything else goes to the network.
 */
package interceptor

import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.basic.util.AppContextHolder
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

class AssetsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val bytes = try {
            AppContextHolder.getContext()?.assets?.open("remas/" + MD5Util.getMD5String(request.url.toString()))?.use { it.readBytes() }
        } catch (e: IOException) {
            null
        }
        if (bytes == null) return chain.proceed(request)
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(200)
            .message("OK")
            .body(bytes.toResponseBody(null))
            .build()
    }
}
