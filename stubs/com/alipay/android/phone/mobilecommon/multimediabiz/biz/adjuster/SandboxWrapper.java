// Stand-in for the mPaaS multimedia SDK's SandboxWrapper: tells content uris from file paths and
// opens them through the app's ContentResolver.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.adjuster;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.io.File;

public class SandboxWrapper {
    public static boolean isContentUriPath(String path) {
        return path != null && path.startsWith("content://");
    }

    public static boolean checkFileExist(String path) {
        if (path == null) {
            return false;
        }
        if (!isContentUriPath(path)) {
            return new File(path).exists();
        }
        ParcelFileDescriptor pfd = openParcelFileDescriptor(Uri.parse(path));
        if (pfd == null) {
            return false;
        }
        try {
            pfd.close();
        } catch (Exception ignored) {
        }
        return true;
    }

    public static ParcelFileDescriptor openParcelFileDescriptor(Uri uri) {
        try {
            return AppUtils.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
        } catch (Exception e) {
            return null;
        }
    }
}
