/*
 * The collectible search options as CollectibleSkuSearchOptions builds them: whether search is
 * closed (degraded) and why, the filter's category groups, and the search box's hint.
 */
package com.beldanex.fans.biz.arrecording

import com.beldanex.fans.uiwidget.filter.CategoryGroup

class CollectibleSkuResult(
    val isDegraded: Boolean,
    val degradePrompt: String?,
    val categoryGroups: List<CategoryGroup>,
    val searchHint: String?
)
