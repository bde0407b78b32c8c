/*
 * Result fields token, meetingId and userId, read from JSON by fastjson under the same key names;
 * absent keys leave them null.
 */
package com.beldanex.fans.engine.command

import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult

class StartGameResult : MobileBaseResult() {
    @JSONField(name = "token")
    var token: String? = null

    @JSONField(name = "meetingId")
    var meetingId: String? = null

    @JSONField(name = "userId")
    var userId: String? = null
}
