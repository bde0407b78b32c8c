/*
 * Response carrying the marked image both as a file id and as a URL, read from the matching JSON
 * keys.
 */
package com.beldanex.fans.biz.aigc

import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult

class AIGCGenMarkImgResult : MobileBaseResult() {
    @JSONField(name = "markImageFileId")
    var markImageFileId: String? = null

    @JSONField(name = "markImageUrl")
    var markImageUrl: String? = null
}
