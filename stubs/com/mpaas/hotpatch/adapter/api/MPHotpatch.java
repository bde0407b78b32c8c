// Stand-in for the mPaaS hot-patch adapter: no patch server here, so no patch is fetched and the
// app's own code always runs (see com.alipay.instantrun.PatchProxy).
package com.mpaas.hotpatch.adapter.api;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class MPHotpatch {
    public static void init() {
        LoggerFactory.getTraceLogger().info("MPHotpatch", "init: no patch server, no patch loaded");
    }
}
