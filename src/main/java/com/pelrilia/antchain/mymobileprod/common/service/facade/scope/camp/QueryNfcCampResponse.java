/*
 * Result of queryNfcCampInfo: the camp URL plus the inherited status code and message.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.camp;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class QueryNfcCampResponse extends MobileBaseResult {
    public String campUrl;//营地地址
}
