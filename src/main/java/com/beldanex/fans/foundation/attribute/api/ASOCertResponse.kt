/*
 * Result of the certificate RPC; prepareCert downloads the file at fileUrl only when it is
 * non-empty.
 */
package com.beldanex.fans.foundation.attribute.api

import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult

class ASOCertResponse : MobileBaseResult() {

    @JSONField(name = "fileUrl")
    var fileUrl: String? = null
}
