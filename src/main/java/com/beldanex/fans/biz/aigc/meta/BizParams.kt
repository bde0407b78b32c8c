/*
 * Fastjson-mapped business parameters; because containsCollection is nullable, an absent key stays
 * null rather than becoming false.
 */
package com.beldanex.fans.biz.aigc.meta

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class BizParams {

    @JSONField(name = "containsCollection")
    var containsCollection: Boolean? = null

}
