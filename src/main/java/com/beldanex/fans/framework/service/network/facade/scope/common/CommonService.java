/*
 * Declares mPaaS RPC operations for shared features: a download-page remark with feature flags,
 * URL shortening, and client upload parameters. Each method is bound to its server operation by
 * the @OperationType string and carries @SignCheck.
 */
package com.beldanex.fans.framework.service.network.facade.scope.common;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.scope.common.request.GetDownloadAppRemarkResult;
import com.beldanex.fans.framework.service.network.facade.scope.common.request.GetShortUrlRequest;
import com.beldanex.fans.framework.service.network.facade.scope.common.response.GetShortUrlResult;
import com.beldanex.fans.framework.service.network.facade.scope.common.response.MobileUploadParametersResult;

/**
 * Methods return their results directly rather than through callbacks; the two results shown here
 * extend MobileBaseResult, so bizStatusCode is available on them.
 */
public interface CommonService {

    /**
     * 下载APP时，页面显示备注
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.common.getDownloadAppRemark")
    @SignCheck
    GetDownloadAppRemarkResult getDownloadAppRemark();

    /**
     * 将原始URL转化为短链
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.common.getShortUrl")
    @SignCheck
    GetShortUrlResult getShortUrl(GetShortUrlRequest request);

    /**
     * 获取客户端上传参数
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.common.getClientUploadParameters")
    @SignCheck
    MobileUploadParametersResult getClientUploadParameters();
}
