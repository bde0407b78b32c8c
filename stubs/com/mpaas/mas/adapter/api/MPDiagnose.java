// Stand-in for the mPaaS diagnosis adapter (MAS): the remote-diagnosis channel rides on the sync
// service, which this build does not have, so opening it is only noted.
package com.mpaas.mas.adapter.api;

import android.app.Application;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class MPDiagnose {
    public static void initSyncChannel(Application application) {
        LoggerFactory.getTraceLogger().info("MPDiagnose", "initSyncChannel: no sync service, diagnosis channel not opened");
    }
}
