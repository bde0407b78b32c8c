/*
 * One page of ornament details with a hasNext flag; these pages are the values of the ornament map
 * in the batch query result.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip;

import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileOrnamentDetail;

import java.io.Serializable;
import java.util.List;

/**
 * 展示物列表
 *
 * @param hasNext 是否存在下一页 true-存在下一页
 * @param ornamentInfoList 展示物信息列表
 */
public class MobileOrnamentPageInfo implements Serializable{

    public Boolean hasNext;

    public List<MobileOrnamentDetail> ornamentInfoList;
}
