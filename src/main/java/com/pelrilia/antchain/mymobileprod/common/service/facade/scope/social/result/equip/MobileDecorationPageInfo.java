/*
 * One page of plain decorations: the detail list plus a boxed hasNext flag, which may be null as
 * well as true or false.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip;

import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileDecorationDetail;

import java.io.Serializable;
import java.util.List;

/**
 * 普通装潢列表
 *
 * @param hasNext 是否存在下一页
 * @param decorationInfoList 普通装潢信息列表
 */
public class MobileDecorationPageInfo implements Serializable{

    public Boolean hasNext;

    public List<MobileDecorationDetail> decorationInfoList;
}
