/*
 * Result of the behavior report RPC; result defaults to 0, and REPORT_SUCCESS gives the value 1 to
 * compare it against.
 */
package com.beldanex.fans.foundation.attribute.api

import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult

class ASOResponse : MobileBaseResult() {

    companion object{
        const val REPORT_SUCCESS = 1;
    }

    @JSONField(name = "result")
    var result: Int? = 0
}
