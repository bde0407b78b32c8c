/*
 * Pairs a decoration type with its paging info, using MobileDecorationPageInfo from the result
 * package even though this class sits in the request package.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip;

import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.equip.MobileDecorationPageInfo;

import java.io.Serializable;

public class MobileTabDecorationPageInfo implements Serializable {

    /**
     * 饰品类别
     */
    public String decorationType;

    /**
     * 分页
     */
    public MobileDecorationPageInfo decorationPageInfo;

}
