/*
 * One step of the authorization pipeline. process answers true to end the chain after this step.
 */
package com.beldanex.fans.authcenter.pipeline

import com.beldanex.fans.authcenter.meta.Request

interface AuthProcessor {
    suspend fun process(request: Request): Boolean
}
