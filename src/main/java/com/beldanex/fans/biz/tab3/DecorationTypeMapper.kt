/*
 * The space's ornament types as the gallery room detail names them: each backpack/ornament type
 * maps to the room model's decorationType, and the room allows at most number() ornaments. Also
 * keeps whether the ornament tab's guide has been seen (state 0 = not yet).
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.foundation.storage.KvStorage
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileOrnamentTypeModel

object DecorationTypeMapper {
    private const val GUIDE_KEY = "gallery_ornament_guide_state"

    val instance: DecorationTypeMapper
        get() = this

    @Volatile
    private var types: List<MobileOrnamentTypeModel> = emptyList()

    @Volatile
    private var maxOrnaments = 0

    /** Fed by each gallery room detail (its ornamentTypeList and maxSpaceOrnamentSize). */
    fun update(ornamentTypeList: List<MobileOrnamentTypeModel>?, maxSpaceOrnamentSize: Int?) {
        types = ornamentTypeList.orEmpty()
        maxOrnaments = maxSpaceOrnamentSize ?: 0
    }

    /** How many ornaments one room may hold. */
    fun number(): Int = maxOrnaments

    /** The room's decorationType of an ornament type; a type the room did not list stays as it is. */
    fun toDecorationType(ornamentType: String): String =
        types.firstOrNull { it.type == ornamentType }?.decorationType ?: ornamentType

    /** The backpack/ornament type the room files a decorationType under; an unknown one stays as it is. */
    fun toOrnamentType(decorationType: String): String =
        types.firstOrNull { it.decorationType == decorationType }?.type ?: decorationType

    /** The room's ornament types (decorationType), one sub-tab each, in the room's order. */
    fun decorationTypes(): List<String> = types.mapNotNull { it.decorationType }.distinct()

    fun getGuideState(): Int = KvStorage.getInstance().getInt(GUIDE_KEY, 0)

    fun markGuideShown() {
        KvStorage.getInstance().putInt(GUIDE_KEY, 1)
    }
}
