// Stand-in for the mPaaS storage center's manager: one folder per category under the app's internal
// files dir, or under its external files dir (null when there is no external storage).
package com.alipay.android.phone.mobilesdk.storagecenter;

import android.content.Context;

import java.io.File;

public class StorageManager {
    private final Context context;

    StorageManager(Context context) {
        this.context = context;
    }

    public File getDataDir(FileCategory category) {
        File dir = new File(context.getFilesDir(), category.getCategoryName());
        dir.mkdirs();
        return dir;
    }

    public File getExternalDataDir(FileCategory category) {
        return context.getExternalFilesDir(category.getCategoryName());
    }
}
