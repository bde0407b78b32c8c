/*
 * Reply to the init-image request, carrying the template info and the aigcInitId of this
 * generation, each bound to its JSON key.
 */
package com.beldanex.fans.biz.aigc

import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.biz.aigc.meta.PagTemplate
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult

class AIGCInitImgResult : MobileBaseResult() {
    /**
     * 模版信息
     */
    @JSONField(name = "templateInfo")
    var templateInfo: PagTemplate? = null
    /**
     * Aigc生成id
     */
    @JSONField(name = "aigcInitId")
    var aigcInitId: String? = null
}
