/*
 * Result of TouchService.pull: the pulled booths by booth code.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.result;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.model.TouchBoothModel;

import java.util.Map;

public class TouchPullResult extends MobileBaseResult {

    public Map<String, TouchBoothModel> booths;
}
