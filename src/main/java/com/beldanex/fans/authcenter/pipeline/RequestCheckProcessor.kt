/*
 * The pipeline's first step: checks the request. A request without tenant id or redirect URL
 * fails with -10005; one whose timestamp lies more than REQUEST_VALID_MILLIS in the past fails
 * with -10001. A request without timestamp (0) does not expire.
 */
package com.beldanex.fans.authcenter.pipeline

import com.beldanex.fans.authcenter.meta.AuthException
import com.beldanex.fans.authcenter.meta.Request

class RequestCheckProcessor : AuthProcessor {

    override suspend fun process(request: Request): Boolean {
        if (!request.isValid()) {
            throw AuthException(AuthException.CODE_REQUEST_ILLEGAL, "request illegal")
        }
        if (request.time > 0 && System.currentTimeMillis() - request.time > REQUEST_VALID_MILLIS) {
            throw AuthException(AuthException.CODE_REQUEST_EXPIRED, "request expired")
        }
        return false
    }

    companion object {
        const val REQUEST_VALID_MILLIS = 5 * 60 * 1000L
    }
}
