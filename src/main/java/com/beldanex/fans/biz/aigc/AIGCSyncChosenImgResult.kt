/*
 * Response to the chosen-image sync. success defaults to false, so a reply lacking that field
 * reads as unsuccessful.
 */
package com.beldanex.fans.biz.aigc

import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult

class AIGCSyncChosenImgResult : MobileBaseResult() {

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }

    @JSONField(name = "success")
    var success = false
}
