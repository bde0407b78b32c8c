// Stand-in for the mPaaS upgrade service. That service is not rebuilt: asking it for the newest
// client fails as unavailable, and the app then knows of no upgrade.
package com.mpaas.mpaasadapter.api.upgrade;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

public class MPUpgrade {
    public ClientUpgradeRes fastGetClientUpgradeRes() {
        throw new RpcException(RpcException.NETWORK_UNAVAILABLE, "mPaaS upgrade service unavailable");
    }
}
