/*
 * A request that reports its MobileBaseResult, which may be null, to an IRequestCallBack.
 */
package com.beldanex.fans.foundation.upgrade;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

public interface IRequest {

    interface IRequestCallBack {
        void onResult(MobileBaseResult result);
    }

    void request(IRequestCallBack iRequestCallBack);

}
