/*
 * Serializable request for queryNfcCampInfo, holding only the NFC business code.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.camp;

import java.io.Serializable;

public class QueryNfcCampRequest implements Serializable {
    //NFC编码
    public String nfcBizCode;
}
