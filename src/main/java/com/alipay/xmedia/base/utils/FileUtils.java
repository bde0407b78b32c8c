/*
 * Static file helpers for `.nomedia` markers, category cache directories, recursive delete and
 * size, suffix stripping, memory-mapped whole-file reads, a four-byte zip signature check and zip
 * extraction. getCacheDir asks the storage manager for a base directory, appends an optional
 * subfolder and creates it through mkDir. The public getImageCacheDir and getDocumentCacheDir pick
 * external storage only while the write-external-storage permission is held. deleteFile hands
 * directories to deleteDir, which recurses depth-first. Most methods signal failure by logging and
 * returning false or null rather than throwing.
 */
package com.alipay.xmedia.base.utils;

import android.Manifest;
import android.text.TextUtils;

import com.alipay.android.phone.mobilesdk.storagecenter.FileCategory;
import com.alipay.android.phone.mobilesdk.storagecenter.StorageApi;
import com.alipay.android.phone.mobilesdk.storagecenter.StorageManager;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.IOUtils;
import com.alipay.xmedia.common.biz.utils.PermissionHelper;
import com.alipay.xmedia.common.biz.utils.XFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * First of the two four-byte signatures that isZipFile compares the file's opening bytes
     * against; a match with either one counts as a zip.
     */
    private static byte[] ZIP_HEADER_1 = new byte[] { 80, 75, 3, 4 }; //$NON-NLS-1$

    private static byte[] ZIP_HEADER_2 = new byte[] { 80, 75, 5, 6 }; //$NON-NLS-1$

    /**
     * Chunk size shared by unzip's read buffer and its buffered output stream.
     */
    private static int BUFFER_LENGTH = 4096;

    /**
     * 用于新建图片文件夹时的 .nomedia 文件，屏蔽相册显示
     */
    public static boolean addNoMediaFile(String folder) {
        // Returns true both when the marker is newly created and when it already exists; any
        // throwable, for example from a folder that does not exist, yields false.
        try {
            File noMedia = new File(folder, ".nomedia");
            if (!noMedia.exists()) {
                return noMedia.createNewFile();
            }
            return true;
        } catch (Throwable error) {
            Logger.E(TAG, "addNoMedia exp:", error);
            return false;
        }
    }

    /**
     * 递归删除目录下的文件
     *
     * @param dir
     *            将要删除的文件目录
     * @param includeDir
     *            是否包括删除自身
     * @return boolean Returns "true" if all deletions were successful. If a deletion fails, the
     *         method stops attempting to delete and returns "false".
     */
    public static boolean deleteDir(File dir, boolean includeDir) {
        // Children are deleted depth-first, so each directory is empty by the time its own delete
        // runs; the first failure stops the walk, and entries already deleted stay gone.
        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]), true);
                    if (!success) {
                        return false;
                    }
                }
            }
            // 目录此时为空，可以删除
            if (includeDir) {
                return dir.delete();
            }
            // With includeDir false only the contents are removed and the directory itself is
            // kept; a plain file passed in this way is left untouched and true is returned.
            return true;
        } catch (Throwable throwable) {
            // Any throwable is swallowed and reported only as false.
            return false;
        }
    }

    /**
     * delete file
     *
     * @param file
     * @return
     */
    public static boolean deleteFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                return deleteDir(file, true);
            } else {
                return file.delete();
            }
        }
        // A path that does not exist counts as already deleted.
        return true;
    }

    /**
     * 得到缓冲目录
     *
     * @return 如果已存在或成功建立，返回目录路径；否则返回null
     */
    private static String getCacheDir(FileCategory category, String subfolder, boolean externalEnable) {

        // The base directory comes from the storage manager for the given category; externalEnable
        // picks its external data dir over the internal one.
        StorageManager sm = StorageApi.getInstance().getStorageManager();
        File dir;
        if (externalEnable) {
            dir = sm.getExternalDataDir(category);
        } else {
            dir = sm.getDataDir(category);
        }

        // A null or non-directory base aborts with null before any subfolder is touched.
        if (dir == null || !dir.isDirectory()) {
            Logger.E(TAG, "get cache dir category:" + category.getCategoryName() + " external:" + externalEnable + " failed");
            return null;
        }

        // 如果有子目录名，使用子目录
        if (!TextUtils.isEmpty(subfolder)) {
            dir = new File(dir.getAbsolutePath(), subfolder);
        }

        // 不存在时就创建一个
        boolean isExist = dir.exists() && dir.isDirectory();
        // mkDir also creates missing ancestors, so a multi-level subfolder such as "a/b" is
        // created in one call.
        if (!isExist) {
            isExist = mkDir(dir);
        }

        return isExist ? dir.getAbsolutePath() : null;
    }

    /**
     * 获取目录的大小
     *
     * @param file
     * @return
     */
    public static long getDirSize(File file) {
        // listFiles gives null for a plain file or an unreadable directory, so those contribute 0;
        // for example, a directory holding a 10-byte file and a subdirectory with a 5-byte file
        // sums to 15.
        File[] files = file.listFiles();
        long size = 0;
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    size += f.length();
                } else {
                    size += getDirSize(f);
                }
            }
        }
        return size;
    }

    /**
     * 创建一个目录路径以供使用，有写外部存储权限时使用外部存储
     *
     * @param subfolder 文件子目录
     * @return 如果已存在或成功建立，返回目录路径；否则返回null
     */
    public static String getDocumentCacheDir(String subfolder) {
        // Decision is made on each call, so the returned location can switch between external and
        // internal storage as the permission changes.
        if (PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return getDocumentCacheDir(subfolder, true);
        } else {
            return getDocumentCacheDir(subfolder, false);
        }
    }

    /**
     * Documents-category variant; returns null when the base directory is unavailable or the
     * subfolder cannot be created.
     */
    public static String getDocumentCacheDir(String subFolder, boolean externalEnable) {
        return getCacheDir(FileCategory.DOCUMENTS, subFolder, externalEnable);
    }

    /**
     * 创建一个目录路径以供使用，有写外部存储权限时使用外部存储
     *
     * @param subfolder 文件子目录
     * @return 如果已存在或成功建立，返回目录路径；否则返回null
     */
    public static String getImageCacheDir(String subfolder) {
        if (PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return getImageCacheDir(subfolder, true);
        } else {
            return getImageCacheDir(subfolder, false);
        }
    }

    /**
     * Images-category variant; returns null when the base directory is unavailable or the
     * subfolder cannot be created.
     */
    public static String getImageCacheDir(String subFolder, boolean externalEnable) {
        return getCacheDir(FileCategory.IMAGES, subFolder, externalEnable);
    }

    /**
     * 获取文件或目录名，忽略Path
     *
     * 比如：
     * Document_20150107_180257File.doc
     *
     * @param filePath
     * @return
     */
    public static String getName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.E(TAG, "getName failed, no path set");
            return null;
        }

        File file = new File(filePath);
        // Unlike ignoreSuffix, this consults the file system, so a well-formed path to a missing
        // file still yields null.
        if (!file.exists()) {
            Logger.E(TAG, "getName failed, not a file or dir path:" + filePath);
            return null;
        }

        return file.getName();
    }

    /**
     * Pure string operation that cuts at the last dot anywhere in the path: "a/b.tar.gz" becomes
     * "a/b.tar", and "dir.v2/file" becomes "dir", because the dot sits in a directory name.
     */
    public static String ignoreSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.E(TAG, "removeSuffix failed, no path set");
            return null;
        }

        int suffix = path.lastIndexOf(".");
        if (suffix < 0) {
            return path;
        }

        return path.substring(0, suffix);
    }

    /**
     * 简单通过头部zip 头部理论来判断是否为zip包 ，只检测前四个字节
     *
     * @param path 文件路径
     * @return
     */
    public static boolean isZipFile(String path) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(path);
            byte[] headers = new byte[4];
            int length = 4;
            // A file shorter than four bytes, or a single read returning fewer bytes, counts as
            // not a zip.
            if (fin.read(headers, 0, length) == length) {
                return Arrays.equals(ZIP_HEADER_1, headers) || Arrays.equals(ZIP_HEADER_2, headers);
            } else {
                return false;
            }
        } catch (IOException e) {
            Logger.E(TAG, "exp:", e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    Logger.E(TAG, "exp", e);
                }
            }
        }
        // Reached only when opening or reading throws, for example for a missing path.
        return false;
    }

    /**
     * Recurses up to the first existing ancestor, then creates each level on the way back down.
     * The result is true only if every ancestor step succeeded and targetDir now exists as a
     * directory, so an already existing directory also yields true.
     */
    public static boolean mkDir(File targetDir) {
        boolean cond1;
        if (targetDir.getParentFile().exists()) {
            cond1 = true;
            targetDir.mkdir();
        } else {
            cond1 = mkDir(targetDir.getParentFile());
            targetDir.mkdir();
        }
        boolean cond2 = targetDir.exists() && targetDir.isDirectory();
        return cond1 && cond2;
    }

    /**
     * 以默认字符集读取文件的全部内容
     *
     * @param filePath
     * @return 文件内容；失败时返回null
     */
    public static String readContent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.E(TAG, "readContent failed, no path set");
            return null;
        }

        String content = null;
        FileInputStream fi = null;
        try {
            // Maps the whole file read-only and decodes it with the platform default charset; any
            // throwable while opening, mapping or decoding leaves content null, which is then
            // returned.
            fi = new FileInputStream(filePath);
            // 获得到FileChannel
            FileChannel channel = fi.getChannel();
            // 获得内存缓冲区的字符串
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            // 转化为字符
            content = Charset.defaultCharset().decode(buffer).toString();
        } catch (Throwable e) {
            Logger.E(TAG, e, "readContent exp:");
        } finally {
            // Closing the stream also closes the channel obtained from it.
            IOUtils.closeQuietly(fi);
        }

        return content;
    }

    /**
     * Unlike ignoreSuffix, this renames the file on disk to its path without the last extension,
     * so "/x/a.jpg.tmp" moves to "/x/a.jpg" and the new path is returned. A missing or non-file
     * path, a file name without a dot, or a failed rename returns the original path.
     */
    public static String removeSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.E(TAG, "removeSuffix failed, no path set");
            return null;
        }

        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            Logger.E(TAG, "removeSuffix failed, not a file:" + path);
            return path;
        }

        int suffix = path.lastIndexOf(".");
        if (suffix <= path.lastIndexOf(File.separatorChar)) {
            return path;
        }

        String newPath = path.substring(0, suffix);
        File newFile = new File(newPath);
        // The target is cleared before the move because File.renameTo's behaviour over an existing
        // file depends on the platform.
        if (XFileUtils.checkFile(newFile)) {
            XFileUtils.delete(newFile);
        }
        boolean success = file.renameTo(newFile);
        return success ? newPath : path;
    }

    /**
     * 解压缩
     *
     * @param zipPath
     * @param destDir
     */
    public static boolean unzip(String zipPath, String destDir) {
        // Extracts with no suffix stripping.
        return unzip(zipPath, destDir, null);
    }

    /**
     * 解压缩，可以忽略指定的后置为特定格式的文件的后置
     *
     * @param zipPath
     * @param destDir
     * @param ignoreSuffixs
     */
    public static boolean unzip(String zipPath, String destDir, String[] ignoreSuffixs) {

        // Stays true only if the archive opens and every extracted entry copies without error;
        // skipped entries do not affect it.
        boolean isSuccess = true;

        // One buffer is reused for every entry.
        byte[] mBuffer = new byte[BUFFER_LENGTH];
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(zipPath);

            Enumeration<?> entries = zipFile.entries();

            while (entries.hasMoreElements()) {

                ZipEntry entry = (ZipEntry) entries.nextElement();

                String nefZipEntryName = entry.getName();
                // Entries are skipped, with only a debug log and without counting as failures,
                // when the name is empty, contains a backslash, a percent sign or "..", contains
                // "__MACOSX", or starts with ".DS_Store".
                if (TextUtils.isEmpty(nefZipEntryName) || nefZipEntryName.contains("\\") || nefZipEntryName.contains("%") || nefZipEntryName.contains("..") || nefZipEntryName.equals("../") || nefZipEntryName.contains("__MACOSX") || nefZipEntryName.startsWith(".DS_Store")) {
                    Logger.D(TAG, "entry name:" + nefZipEntryName + " not safe");

                    continue;
                }

                // The output path is the plain string join of destDir, the separator and the entry
                // name.
                String entryDir = destDir + File.separator + entry.getName();

                if (entry.isDirectory()) {

                    File dirs = new File(entryDir);

                    // Directory entries are only created here; file entries also create their
                    // parents below, so archives without explicit directory entries still extract.
                    dirs.mkdirs();

                    continue;
                }

                // 扩展名过滤
                if (ignoreSuffixs != null && ignoreSuffixs.length > 0) {
                    // For each configured suffix the path ends with, the last extension is cut
                    // off; for example, with {".bak"} the entry "img/a.png.bak" is written as
                    // "img/a.png". Later suffixes are checked against the already shortened path.
                    for (String s : ignoreSuffixs) {
                        if (entryDir.endsWith(s)) {
                            int suffix = entryDir.lastIndexOf(".");
                            if (suffix >= 0) {
                                entryDir = entryDir.substring(0, suffix);
                            }
                        }
                    }
                }

                File entryFile = new File(entryDir);

                File parentFile = entryFile.getParentFile();

                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }

                InputStream in = null;
                BufferedInputStream bin = null;
                FileOutputStream out = null;
                BufferedOutputStream bOutputStream = null;

                int n;

                try {

                    in = zipFile.getInputStream(entry);

                    bin = new BufferedInputStream(in);

                    // An existing file is overwritten; the clash is only logged.
                    if (entryFile.exists()) {
                        Logger.I(TAG, "file:" + entryFile.getName() + " already exists, force unzip");
                    }

                    out = new FileOutputStream(entryFile);

                    bOutputStream = new BufferedOutputStream(out, BUFFER_LENGTH);

                    // Copies in chunks of up to BUFFER_LENGTH bytes until the entry stream reports
                    // end of data.
                    while ((n = bin.read(mBuffer, 0, BUFFER_LENGTH)) != -1) {
                        bOutputStream.write(mBuffer, 0, n);
                    }
                    bOutputStream.flush();
                } catch (Throwable tr) {
                    Logger.E(TAG, tr, "unzip file:" + entryFile.getName() + "exp:");

                    // A failure on one entry marks the result false, but extraction carries on
                    // with the next entry.
                    isSuccess = false;
                } finally {
                    IOUtils.closeQuietly(out);
                    IOUtils.closeQuietly(bOutputStream);
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(bin);
                }
            }
        } catch (Throwable tr) {
            // Reached when the archive cannot be opened or enumeration fails; files already
            // written stay on disk.
            Logger.E(TAG, tr, "unzip path:" + zipPath + " dir:" + destDir + " exp:");

            isSuccess = false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Throwable tr) {
                    Logger.E(TAG, tr, "unzip close exp:");
                }
            }
        }

        return isSuccess;
    }
}
