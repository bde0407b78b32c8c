/*
 * Adds no fields; a booth check-in returns only what the base result carries.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileSpaceBoothCheckInResult extends MobileBaseResult {
}
