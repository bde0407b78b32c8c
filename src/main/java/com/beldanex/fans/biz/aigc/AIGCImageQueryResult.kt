/*
 * Models the server's reply when polling an AIGC generation task: task status, the wait before the
 * next query and the polling timeout, plus the produced content as images, video and cover URLs or
 * a source file. fastjson binds each field to its JSON key, and toJson turns the object into a
 * map.
 */
package com.beldanex.fans.biz.aigc

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.biz.aigc.meta.ImgInfo
import com.beldanex.fans.biz.aigc.meta.SourceFile
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult
import com.beldanex.fans.util.invokeSafely

class AIGCImageQueryResult : MobileBaseResult() {
    /**
     * 生成任务状态
     */
    @JSONField(name = "status")
    var status : String? = null
    /**
     * 下次查询的间隔
     */
    @JSONField(name = "nextQueryInterval")
    var nextQueryInterval : Long? = null
    /**
     * 轮询超时时间
     */
    @JSONField(name = "queryTimeOut")
    var queryTimeOut : Long? = null

    @JSONField(name = "contentId")
    var contentId : String? = null
    /**
     * 生成的内容类型
     */
    @JSONField(name = "contentType")
    var contentType : String? = null

    @JSONField(name = "imgInfos")
    var imgInfos : List<ImgInfo>? = null

    @JSONField(name = "videoUrl")
    var videoUrl : String? = null

    @JSONField(name = "coverUrl")
    var coverUrl : String? = null

    @JSONField(name = "source")
    var source : SourceFile? = null

    fun toJson(): Map<String, Any>? =
            invokeSafely {
                JSON.parseObject(JSON.toJSONString(this@AIGCImageQueryResult))
            }


}
