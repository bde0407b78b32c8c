/*
 * Computes up to three storage directories for media files, keyed by the PATH_ constants, and
 * exposes them as a SparseArray through getPaths. Each base directory gets the group subpath
 * appended: the app files dir, the parent of the external "sdcard" files dir, or an "alipay"
 * folder under the external files dir. The paths are computed once, when InnerPath is first
 * initialized, so later changes in storage availability are not reflected.
 */
package com.alipay.xmedia.alipayadapter.cache.storagedir;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.xmedia.apmutils.cache.CacheDirUtils;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.common.biz.utils.MD5Utils;

import java.io.File;

public class StoragePathUtils {

    private static final String TAG = "AutoStoragePathStrategy";
    public static final int PATH_EXTERNAL_SDCARD = 3;
    public static final int PATH_PRIVATE_INTERNAL = 1;
    public static final int PATH_PRIVATE_SDCARD = 2;

    /**
     *
     * @return 应用外部私有目录getExternalFilesDir("sdcard")的父目录，不可用时返回null.
     */
    private static File getAndroidDataPath() {
        final File sdRoot = getESRootDirSafe(AppUtils.getApplicationContext());
        if (sdRoot != null) {
            String sdPathStr = sdRoot.getAbsolutePath();
            // The parent is taken only when the path ends in "sdcard", which confirms it is the
            // requested child. In every other case null is returned.
            if (sdPathStr.endsWith("sdcard")) {

                return sdRoot.getParentFile();
            }
        }
        return null;
    }

    private static File getESRootDirSafe(Context context) {
        try {
            return context.getExternalFilesDir("sdcard");
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn(TAG, e);
        }
        return null;
    }

    /**
     * GROUP_ID目录，厂商名md5不为空时再加一级md5子目录
     *
     * @return
     */
    private static String getMediaGroup() {
        String path = CacheDirUtils.GROUP_ID;
        String manufacturer = Build.MANUFACTURER;
        String md5 = MD5Utils.getMD5String(manufacturer);
        String dir = path;
        // With GROUP_ID "g", a non-empty md5 "m" and a "/" separator, the result is "g/m". An
        // empty md5 leaves just "g".
        if (!TextUtils.isEmpty(md5)) {
            dir = path + File.separator + md5;
        }
        return dir;
    }

    private static String getPath(int pathType) {
        String dir = null;
        File pathFile = null;
        switch (pathType) {
            case PATH_PRIVATE_INTERNAL: {
                pathFile = getInternalPath();
            }
            break;
            case PATH_PRIVATE_SDCARD: {
                pathFile = getAndroidDataPath();
            }
            break;
            case PATH_EXTERNAL_SDCARD: {
                pathFile = getSdCardPath();
            }
            break;
            default:
                break;
        }

        // The group subpath is appended only when a base directory exists. An unknown pathType or
        // an unavailable directory leaves dir null, and that null is what gets stored in the
        // array.
        if (pathFile != null) {
            pathFile = new File(pathFile, getMediaGroup());
        }

        if (pathFile != null) {
            dir = pathFile.getAbsolutePath();
        }

        LoggerFactory.getTraceLogger().debug(TAG,
                "pathType>" + pathType + ",path=" + dir);
        return dir;
    }

    private StoragePathUtils() {

    }

    private static File getInternalPath() {
        Context context = AppUtils.getApplicationContext();
        return context.getFilesDir();
    }

    public static SparseArray<String> getPaths() {
        return InnerPath.mPathArray;
    }

    /**
     * getExternalFilesDir("")/alipay
     *
     * @return
     */
    private static File getSdCardPath() {
        try {
            final File sdRoot = AppUtils.getApplicationContext()
                    .getExternalFilesDir("");
            return sdRoot == null ? null : new File(sdRoot, "alipay");
        } catch (Throwable e) {
            // Any throwable from the context lookup yields null, so this path type stays null in
            // the results.
            return null;
        }
    }

    /**
     * 判断当前应用的targetSdkVersion及系统版本是否都不小于30.
     *
     * @return 都不小于30返回{@code true}, 否则返回{@code false}.
     */
    private static boolean isTargetSdkVersion30() {
        //兼容dt30低版本系统。
        return AppUtils.getApplicationContext().getApplicationInfo().targetSdkVersion >= 30 && Build.VERSION.SDK_INT >= 30;
    }

    public static class InnerPath {
        /**
         * The initial capacity of 3 matches the three path types. The static block fills the array
         * the first time InnerPath is accessed, normally through getPaths.
         */
        private static SparseArray<String> mPathArray = new SparseArray<String>(3);

        private InnerPath() {
        }

        static {
            mPathArray.put(PATH_EXTERNAL_SDCARD, getPath(PATH_EXTERNAL_SDCARD));
            mPathArray.put(PATH_PRIVATE_INTERNAL, getPath(PATH_PRIVATE_INTERNAL));
            mPathArray.put(PATH_PRIVATE_SDCARD, getPath(PATH_PRIVATE_SDCARD));
        }
    }

}
