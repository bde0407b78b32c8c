/*
 * Parameters for starting AIGC image generation: face and posture switches, a check id, the chosen
 * style code, and the scene with its nft id, all nullable.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest

class AIGCInitImgRequest : MobileBaseRequest() {
    /**
     * 是否要包含脸
     */
    var includeFace: Boolean? = null

    /**
     * 是否要换姿势
     */
    var changePersonPosture: Boolean? = null
    /**
     * 质检id
     */
    var checkId: String? = null
    /**
     * 需要选中的风格标签code
     */
    var styleCode: String? = null
    /**
     * 场景类型
     */
    var scene: String? = null
    /**
     * 当前场景底板id
     */
    var nftId: String? = null
}
