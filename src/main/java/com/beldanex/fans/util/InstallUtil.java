/*
 * Starts the system installer for a downloaded APK, but only after its signing certificates match
 * those of the running app. installApk reads the app's own signatures through getSignInfo and the
 * APK's through getApkSignInfo, which opens the file as a JAR and takes the certificates on its
 * AndroidManifest.xml entry via loadCertificates. IsSignaturesSame compares the two as sets. On a
 * mismatch or missing signatures the APK is deleted and a toast asks for a new download. Otherwise
 * compatUri picks a FileProvider or file URI for the install intent.
 */
package com.beldanex.fans.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.remas.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class InstallUtil {

    public static void installApk(Context context, String apkPath) {

        // Either side being null, as with an unsigned APK or an unreadable file, counts as a
        // mismatch, so the file is deleted even before the existence check below.
        if (!IsSignaturesSame(getSignInfo(BaseUtil.getApplication()), getApkSignInfo(apkPath))) {
            FansToastUtil.showBizSuccess("安装包签名不一致，请重新下载！");
            FileUtils.delete(apkPath);
            return;
        }

        File apkFile = new File(apkPath);
        if (context == null || !apkFile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(compatUri(context, intent, apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is needed because context may not be an Activity. setFlags also replaces the
        // grant flags that compatUri added while building the URI argument.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Restores the read and write grants that the setFlags call above overwrote.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static Uri compatUri(Context context, Intent intent, File apkFile) {
        Uri uri;
        // From API 24 a file URI passed in an intent raises FileUriExposedException. A content URI
        // from the app's FileProvider is used instead, whose authority is the package name plus
        // .fileprovider.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, BaseUtil.getApplication().getPackageName() + ".fileprovider", apkFile);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // 获取所有可以处理该Intent的Activity
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // 授予目录临时共享权限
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            uri = Uri.fromFile(apkFile);
        }

        return uri;
    }


    public static Signature[] getSignInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (pkgInfo != null) {
                return pkgInfo.signatures;
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static Signature[] getApkSignInfo(String apkPath) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkPath);
            JarEntry manifestEntry = jarFile.getJarEntry("AndroidManifest.xml");
            // Only the certificates on the manifest entry are taken; a missing entry or an
            // unsigned one yields null.
            final Certificate[] manifestCerts = loadCertificates(jarFile, manifestEntry);
            if (manifestCerts == null) {
                return null;
            }

            final Signature[] manifestSigs = new Signature[manifestCerts.length];
            for (int j = 0; j < manifestCerts.length; j++) {
                // Each certificate's encoded bytes become a Signature, so they compare by content
                // with the installed app's signatures.
                manifestSigs[j] = new Signature(manifestCerts[j].getEncoded());
            }
            return manifestSigs;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException ignored) {
                }
            }
        }

        return null;
    }

    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je) {
        if (je == null) {
            return null;
        }
        try {
            final InputStream inputStream = jarFile.getInputStream(je);
            final byte[] readBuffer = new byte[8192];
            // the entry must be read fully before its certificates are available
            while (inputStream.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            inputStream.close();
            return je.getCertificates();
        } catch (IOException e) {

        }
        return null;
    }

    public static boolean IsSignaturesSame(Signature[] systemSigs, Signature[] appSigs) {
        if (systemSigs == null) {
            return false;
        }

        if (appSigs == null) {
            return false;
        }

        HashSet<Signature> set1 = new HashSet<Signature>();
        Collections.addAll(set1, systemSigs);
        HashSet<Signature> set2 = new HashSet<Signature>();
        Collections.addAll(set2, appSigs);
        // Set comparison ignores order and duplicates: {A, B} equals {B, A}, but {A} differs from
        // {A, B}.
        return set1.equals(set2);
    }

}
