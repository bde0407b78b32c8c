/*
 * Request body naming the content and the chosen file. The JSONField names fix the wire keys
 * regardless of the property names.
 */
package com.beldanex.fans.biz.aigc

import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest

class AIGCSyncChosenImgRequest : MobileBaseRequest() {

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }

    @JSONField(name = "contentId")
    var contentId: String? = null

    @JSONField(name = "fileId")
    var fileId: String? = null
}
