// Stand-in for the InsightAR SDK's file helpers: the SDK's data folders, bitmaps to and from files,
// file names of paths and links, cache folder, recursive delete and unzip.
package com.netease.insightar.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.netease.insightar.core.ArConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class FileUtils2 {
    private static final String ROOT_DIR = "insightar";

    private FileUtils2() {
    }

    public static String getRootDir(Context context) {
        return new File(context.getFilesDir(), ROOT_DIR).getAbsolutePath();
    }

    /** The app's external cache folder, or its internal one when there is no external storage. */
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean makeDirs(String path) {
        return path != null && makeDirs(new File(path));
    }

    public static boolean makeDirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** The last part of a path or of a link's path, e.g. "cert.zip" of "https://host/a/cert.zip?v=1". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path.contains("://") ? Uri.parse(path).getPath() : path;
        if (p == null) {
            return "";
        }
        int slash = p.lastIndexOf('/');
        return slash < 0 ? p : p.substring(slash + 1);
    }

    public static String createVideoFilePath() throws IOException {
        File dir = new File(ArConfig.getInstance().getDataDirPath());
        if (!makeDirs(dir)) {
            throw new IOException("cannot create video folder " + dir);
        }
        return new File(dir, "Insight_AR_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("cannot encode bitmap to " + file);
            }
        }
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes a picture file at the largest size that fits; null when it is missing or out of memory. */
    public static Bitmap loadBitmap(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static void unzip(String zipPath, String targetDir) throws IOException {
        File target = new File(targetDir).getCanonicalFile();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(target.getPath() + File.separator)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    makeDirs(out);
                    continue;
                }
                makeDirs(out.getParentFile());
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }

    /** A file name without its last extension, e.g. "face" of "face.zip". */
    public static String getNameWithoutExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
