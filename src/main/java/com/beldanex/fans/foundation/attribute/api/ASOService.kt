/*
 * RPC interface obtained through ServiceLocator.getRpcProxy. Each method is bound to the remote
 * operation named in its OperationType annotation, carries SignCheck, and returns its parsed
 * result directly rather than suspending.
 */
package com.beldanex.fans.foundation.attribute.api

import com.alipay.mobile.framework.service.annotation.OperationType
import com.alipay.mobile.framework.service.annotation.SignCheck
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest

interface ASOService {
    @OperationType("com.pelrilia.antchain.mycontentcenter.common.service.mpaas.clientevent.userBehaviorReport")
    @SignCheck
    fun report(report: ASOReport): ASOResponse

    @OperationType("com.pelrilia.antchain.mycontentcenter.common.service.mpaas.media.getMSACertificateFile")
    @SignCheck
    fun fetchCert(request: MobileBaseRequest): ASOCertResponse
}
