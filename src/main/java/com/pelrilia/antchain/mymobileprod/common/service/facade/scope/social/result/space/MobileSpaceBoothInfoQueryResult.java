/*
 * Declares no fields, so the response carries only the base result's content.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileSpaceBoothInfoQueryResult extends MobileBaseResult {

}
