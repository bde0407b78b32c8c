// Stand-in for the mPaaS multimedia SDK's FileUtils: whether the data partition has the given
// number of bytes free.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

import android.os.Environment;
import android.os.StatFs;

public class FileUtils {
    public static boolean isStorageAvailableSpace(long needBytes) {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() >= needBytes;
        } catch (Exception e) {
            return false;
        }
    }
}
