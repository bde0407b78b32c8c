/*
 * Result of TouchService.recordUserEvent: whether the event was recorded.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.result;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class TouchUserEventRecordResult extends MobileBaseResult {

    public boolean recordResult;
}
