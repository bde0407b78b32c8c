/*
 * Request body sent with a content id and the file id of its final image, under matching JSON
 * keys.
 */
package com.beldanex.fans.biz.aigc

import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest

class AIGCGenMarkImgRequest : MobileBaseRequest() {
    @JSONField(name = "contentId")
    var contentId: String? = null

    @JSONField(name = "finalImageFileId")
    var finalImageFileId: String? = null
}
