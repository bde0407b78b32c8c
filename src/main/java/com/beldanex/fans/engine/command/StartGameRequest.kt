/*
 * Request fields gameId, userId and bAlipay, each mapped by fastjson to a JSON key of the same
 * name and null until set.
 */
package com.beldanex.fans.engine.command

import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest

class StartGameRequest : MobileBaseRequest() {
    @JSONField(name = "gameId")
    var gameId: String? = null

    @JSONField(name = "userId")
    var userId: String? = null

    @JSONField(name = "bAlipay")
    var bAlipay: Boolean? = null
}
