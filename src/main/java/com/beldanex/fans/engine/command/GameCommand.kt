/*
 * Handles the "startGame" action by asking a remote game service to start a game for the signed-in
 * member and returning meeting credentials. run checks gameId and the member's user identifier
 * synchronously, reporting codes 2 and 5 before any network work. It then calls the RPC proxy on
 * the IO dispatcher and hands the response back on the main thread. Thrown exceptions become code
 * 7.
 */
package com.beldanex.fans.engine.command

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.framework.service.MicroServiceType
import com.beldanex.fans.framework.service.member.MemberService
import com.beldanex.siref.v3.ActionCallback
import com.beldanex.siref.v3.ActionHandler
import com.beldanex.fans.util.ServiceLocator
import com.beldanex.fans.framework.service.MicroContextFactory
import com.beldanex.fans.framework.NativeResult
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameCommand : ActionHandler {

    override fun handle(action: String, data: JSONObject, callback: ActionCallback) {
        // Any other action name returns without invoking the callback at all.
        if (action == "startGame") {
            val gameId = data.getString("gameId")
            if (gameId.isNullOrBlank()) {
               callback.onError(2, "参数无效")
                return
            }

            val memberService = MicroContextFactory.getInstance()
                .findService(MicroServiceType.MEMBER) as MemberService
            val userId = memberService.currentUserInfo?.userIdentifier
            if (userId.isNullOrBlank()) {
                callback.onError(5, "查无用户ID")
                return
            }

            // Receives any exception thrown by the RPC call or the response handling and reports
            // it as code 7, with a fallback text when it has no message.
            val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
                callback.onError(7, throwable.message ?: "网络异常")
            }

            // Adding Dispatchers.IO to the context replaces MainScope's main dispatcher, so the
            // blocking RPC call runs off the main thread.
            MainScope().launch(Dispatchers.IO + exceptionHandler) {
                val gameService = ServiceLocator.getInstance().getRpcProxy(GameService::class.java)
                val gameStartRequest = StartGameRequest()
                gameStartRequest.gameId = gameId
                gameStartRequest.userId = userId
                gameStartRequest.bAlipay = false
                val gameStartResponse = gameService.startGame(gameStartRequest)
                withContext(Dispatchers.Main.immediate) {
                    // Status 10000 is the only success case; any other status code and message are
                    // passed through unchanged.
                    if (gameStartResponse.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                        val jsonObject = JSONObject()
                        jsonObject.put("userId", userId)
                        jsonObject.put("meetingId", gameStartResponse.meetingId)
                        jsonObject.put("token", gameStartResponse.token)
                        callback.onSuccess(jsonObject)
                    } else {
                        callback.onError(
                            gameStartResponse.bizStatusCode,
                            gameStartResponse.bizStatusMessage
                        )
                    }
                }
            }

        }
    }
}
