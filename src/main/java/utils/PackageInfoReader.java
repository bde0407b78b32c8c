package utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;

public class PackageInfoReader {
    /** The plugin apk's PackageInfo with its components, metadata and signatures. */
    public static PackageInfo readPackageInfo(PackageManager pm, String apkPath) throws IOException {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES
            | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS
            | PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
        if (info == null || info.applicationInfo == null) {
            throw new IOException("can not read package info of " + apkPath);
        }
        return info;
    }
}
