/*
 * Result grouping a user's ornaments: undecorated ones paged under each map key, decorated ones as
 * raw JSON, and quantities in their own list.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip;

import com.alibaba.fastjson.JSONObject;
import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileOrnamentQuantity;

import java.util.List;
import java.util.Map;

/**
 * 展示间-用户展示物列表结果
 *
 * @param ornamentInfoMap 未装饰展示物列表 key为iSec用户ID及分类编码
 * @param decoratedOrnamentList 已装饰展示物列表
 * @param ornamentQuantityList 展示物数量列表
 */
public class MobileBatchQueryUserOrnamentListResponse extends MobileBaseResult {

    public Map<String , MobileOrnamentPageInfo> ornamentInfoMap;

    /**
     * Untyped fastjson objects, so values are read by key rather than through a model class.
     */
    public List<JSONObject> decoratedOrnamentList;

    public List<MobileOrnamentQuantity> ornamentQuantityList;

}
