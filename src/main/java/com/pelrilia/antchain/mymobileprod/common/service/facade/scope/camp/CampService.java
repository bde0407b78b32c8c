package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.camp;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;

/**
 * 营地相关
 */
public interface CampService {

    /**
     * 查询NFC营地信息
     */
    @OperationType("com.pelrilia.antchain.mynftprod.common.service.facade.scope.camp.queryNfcCampInfo")
    @SignCheck
    QueryNfcCampResponse queryNfcCampInfo(QueryNfcCampRequest request);
}
