/*
 * Result for the decoration management page: a list of per-tab decoration page infos, with the
 * element type taken from the equip request package.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip.MobileTabDecorationPageInfo;

import java.util.List;

/**
 * 装扮管理页-装扮列表
 *
 * @param tabDecorationInfoList tab装扮列表
 */
public class MobileQueryUserDecorationListResponse extends MobileBaseResult {

    public List<MobileTabDecorationPageInfo> tabDecorationInfoList;

}
