/*
 * Holds the user and tenant display data, scope lists and scope descriptions from a tenant
 * authorization detail response; every field is nullable and starts null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult

class TenantAuthDetailResult : MobileBaseResult() {
    var avatar: String? = null
    var nickName: String? = null
    var tenantAvatar: String? = null
    var tenantName: String? = null
    var scopes: List<String>? = null
    var scopeDescriptions: List<String>? = null
    var scopeDescriptionTitle: String? = null
    var scopeDescription: String? = null
}
