/*
 * Request body carrying only an aigcInitId, with no explicit JSON key name.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest

class AIGCImageQueryRequest : MobileBaseRequest() {
    var aigcInitId: String? = null
}
