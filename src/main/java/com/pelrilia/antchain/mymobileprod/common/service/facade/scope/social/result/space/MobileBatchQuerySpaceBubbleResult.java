/*
 * Returns a list of MobileSpaceBubbleModel entries, the bubble info of merchant spaces queried in
 * one batch; the list is null until set.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileSpaceBubbleModel;

import java.util.List;

public class MobileBatchQuerySpaceBubbleResult extends MobileBaseResult {
    /**
     * 商家空间气泡信息列表
     */
    public List<MobileSpaceBubbleModel> spaceBubbleList;

}
