/*
 * Holds the properties of an AR shoot resource under fixed fastjson keys, and builds one from an
 * ArShootAssetModel. The companion factory copies the asset's fields one by one, turns the sku
 * type into its display form, chooses which URI to use, and gathers the sub-resource URLs into a
 * JSON array.
 */
package com.beldanex.fans.biz.arrecording.model

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel

class ArShootLuaModel {

    /**
     * 业务线。
     */
    @JSONField(name = "bizType")
    var bizType: String? = null

    /**
     * 类型。THREE_DIMENSIONS 统一为 3D
     */
    @JSONField(name = "type")
    var type: String? = null

    /**
     * 特效类型
     */
    @JSONField(name = "category")
    var category: String? = null

    /**
     * 资源 id。
     */
    @JSONField(name = "resourceId")
    var resourceId: String? = null

    /**
     * Filled from the asset's title by the factory.
     */
    @JSONField(name = "resourceName")
    var resourceName: String? = null

    /**
     * 资源文件 id
     */
    @JSONField(name = "fileId")
    var fileId: String? = null

    /**
     * 目标文件 md5
     */
    @JSONField(name = "resourceMd5")
    var resourceMd5: String? = null

    /**
     * sku id
     */
    @JSONField(name = "skuId")
    var skuId: String? = null

    /**
     * nft id
     */
    @JSONField(name = "nftId")
    var nftId: String? = null

    /**
     * 资源主 uri，传入的 uri 优先使用，否则为原始 uri。
     */
    @JSONField(name = "resourceUri")
    var resourceUri: String? = null

    /**
     * 子资源 uri 列表
     */
    @JSONField(name = "extraUri")
    var extraUri: JSONArray? = null

    /**
     * 缩略图
     */
    @JSONField(name = "thumbnailUrl")
    var thumbnailUrl: String? = null

    /**
     * The factory stores false when the asset has no value, so instances it builds never hold null
     * here.
     */
    @JSONField(name = "isAiPicture")
    var isAiPicture: Boolean? = null

    companion object {

        /**
         * Java callers get a static method, with or without resourceUri.
         */
        @JvmStatic
        @JvmOverloads
        fun createFromArShootAssetModel(model: ArShootAssetModel, resourceUri: String? = null): ArShootLuaModel = ArShootLuaModel().apply {
            this.type = formatSkuType(model.skuType)
            this.resourceId = model.key
            this.fileId = model.resourceFileId
            this.skuId = model.skuId
            this.nftId = model.nftId
            this.resourceName = model.title
            // Any non-null argument wins, even an empty string; only null falls back to originUrl.
            this.resourceUri = resourceUri ?: model.originUrl
            this.thumbnailUrl = model.thumbnailUrl
            this.category = model.specialEffectCode
            this.resourceMd5 = model.resourceMd5
            this.bizType = model.bizType
            // Only a non-empty list sets extraUri, with one entry per sub-resource in list order;
            // a null or empty list leaves extraUri null rather than an empty array.
            model.subResourceList?.takeIf { it.size > 0 }?.also {
                val jsonArray = JSONArray()
                model.subResourceList.forEach {
                    jsonArray.add(it.url)
                }
                this.extraUri = jsonArray
            }
            this.isAiPicture = model.isAiPicture ?: false
        }

        /**
         * "THREE_DIMENSIONS" becomes "3D"; any other value is returned unchanged.
         */
        fun formatSkuType(skuType: String): String {
            // THREE_DIMENSIONS 统一为 3D
            return if (StringUtils.equals("THREE_DIMENSIONS", skuType)) {
                "3D"
            } else {
                skuType
            }
        }
    }
}
