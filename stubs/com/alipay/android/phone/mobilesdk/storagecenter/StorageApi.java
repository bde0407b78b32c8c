// Stand-in for the mPaaS storage center's entry point: hands out the storage manager of the app.
package com.alipay.android.phone.mobilesdk.storagecenter;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class StorageApi {
    private static final StorageApi INSTANCE = new StorageApi();

    public static StorageApi getInstance() {
        return INSTANCE;
    }

    public StorageManager getStorageManager() {
        return new StorageManager(LauncherApplicationAgent.getInstance().getApplicationContext());
    }
}
