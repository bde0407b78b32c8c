/*
 * Holds a space loading-page payload as a serializable bean that fastjson fills by the key named
 * in each JSONField annotation. The four resource slots share one nested ResourceInfo shape, and
 * each starts null until a payload sets it.
 */
package com.beldanex.fans.biz.uxr.model

import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileLoadingPageModel
import java.io.Serializable

class SpaceLoadingPageModel : Serializable {
    @JSONField(name = "loadingPageInfo")
    var loadingPageInfo: MobileLoadingPageModel? = null

    @JSONField(name = "latestAppResource")
    var latestAppResource: ResourceInfo? = null

    @JSONField(name = "latestResource")
    var latestResource: ResourceInfo? = null

    @JSONField(name = "patchAppResource")
    var patchAppResource: ResourceInfo? = null

    @JSONField(name = "patchResource")
    var patchResource: ResourceInfo? = null

    /**
     * Shared by all four resource slots. Apart from version, every field here is a String,
     * including size and the version-like fields.
     */
    class ResourceInfo : Serializable {

        @JSONField(name = "extInfo")
        var extInfo: String? = null

        @JSONField(name = "fileId")
        var fileId: String? = null

        @JSONField(name = "fileUrl")
        var fileUrl: String? = null

        @JSONField(name = "md5")
        var md5: String? = null

        /**
         * Unlike its siblings, this field starts at 0, so a payload without this key leaves 0
         * rather than null.
         */
        @JSONField(name = "version")
        var version: Int? = 0

        @JSONField(name = "minAppVersion")
        var minAppVersion: String? = null

        @JSONField(name = "toVersion")
        var toVersion: String? = null

        @JSONField(name = "bizVersion")
        var bizVersion: String? = null

        @JSONField(name = "size")
        var size: String? = null

        companion object {
            /**
             * JvmField exposes this as a plain static field on the class instead of companion
             * accessors. It starts null.
             */
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
