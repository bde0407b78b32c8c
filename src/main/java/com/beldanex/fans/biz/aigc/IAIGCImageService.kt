/*
 * Declares the remote operations for AI-generated images: starting generation, querying it,
 * syncing the chosen image and generating a marked image.
 */
package com.beldanex.fans.biz.aigc

import com.alipay.mobile.framework.service.annotation.OperationType
import com.alipay.mobile.framework.service.annotation.SignCheck

interface IAIGCImageService {
    /**
     * Each method is a plain non-suspending call that returns its result object directly and
     * carries its own OperationType string and SignCheck.
     */
    @OperationType(value = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.initAiGcImg")
    @SignCheck
    fun requestAIGCImage(req: AIGCInitImgRequest): AIGCInitImgResult

    @OperationType(value = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryAiGcImg")
    @SignCheck
    fun queryAiGcImg(req: AIGCImageQueryRequest): AIGCImageQueryResult

    @OperationType(value = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.syncAiGcChosenImg")
    @SignCheck
    fun syncAiGcChosenImg(req: AIGCSyncChosenImgRequest): AIGCSyncChosenImgResult

    /**
     * Unlike the other three operations, this one sits under a different facade namespace.
     */
    @OperationType(value = "com.pelrilia.antchain.zkmysocialcontent.common.service.facade.scope.social.genAigcMarkImg")
    @SignCheck
    fun genAigcMarkImg(req: AIGCGenMarkImgRequest): AIGCGenMarkImgResult

}
