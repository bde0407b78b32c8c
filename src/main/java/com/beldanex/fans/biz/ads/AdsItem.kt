/*
 * Holds one advertisement entry that fastjson maps to and from JSON, with its resource, link,
 * display window and show and click limits. The fields state and boothCode are excluded from both
 * serialization and deserialization, so they live only in memory.
 */
package com.beldanex.fans.biz.ads

import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

class AdsItem : Serializable {

    @JSONField(name = "id")
    var id: String? = null

    @JSONField(name = "type")
    var type: String? = null

    @JSONField(deserialize = false, serialize = false)
    var state: String? = null

    @JSONField(deserialize = false, serialize = false)
    var boothCode: String? = null

    @JSONField(name = "resType")
    var resType: String? = null

    @JSONField(name = "resUrl")
    var resUrl: String? = null

    @JSONField(name = "label")
    var label: String? = null

    @JSONField(name = "actionUrl")
    var actionUrl: String? = null

    @JSONField(name = "duration")
    var duration: Int? = null

    @JSONField(name = "begin")
    var begin: Long? = null

    @JSONField(name = "end")
    var end: Long? = null

    @JSONField(name = "maxShowTimes")
    var maxShowTimes: Int? = null

    @JSONField(name = "maxClickTimes")
    var maxClickTimes: Int? = null

    @JSONField(name = "unitId")
    var unitId: String? = null

    @JSONField(name = "solutionId")
    var solutionId: String? = null

    /**
     * Builds a one-line debug string of the fields. It leaves out unitId and solutionId, so logs
     * that print an item will not show them.
     */
    override fun toString(): String {
        return "AdsItem-- {id: ${id} type: ${type} state: ${state} boothCode: ${boothCode} resType: ${resType} resUrl: ${resUrl} label: ${label} actionUrl: ${actionUrl} duration: ${duration} begin: ${begin} end: ${end} maxShowTimes: ${maxShowTimes} maxClickTimes: ${maxClickTimes} }"
    }
}
