package com.netease.insightar.download.algo;

import android.content.Context;

import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.storage.database.AlgoStorage;

/**
 * Where the algorithm records are kept: one store for the process, opened once the SDK has a context.
 */
public final class AlgoConfig {
    private static AlgoStorage storage;

    private AlgoConfig() {
    }

    public static synchronized AlgoStorage getAlgoStorage() {
        Context context = ArConfig.getInstance().getAppContext();
        if (storage == null && context != null) {
            storage = new AlgoStorage(context);
        }
        return storage;
    }
}
