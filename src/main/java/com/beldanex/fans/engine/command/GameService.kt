/*
 * RPC contract whose startGame call is sent under the annotated operation type, with signature
 * checking applied.
 */
package com.beldanex.fans.engine.command

import com.alipay.mobile.framework.service.annotation.OperationType
import com.alipay.mobile.framework.service.annotation.SignCheck

interface GameService {
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.qube.startGame")
    @SignCheck
    fun startGame(request : StartGameRequest): StartGameResult
}
