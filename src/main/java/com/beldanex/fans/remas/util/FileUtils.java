package com.beldanex.fans.remas.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Path-based file helpers of the resource cache (blankj style): null or missing paths give false,
 * empty lists or 0 rather than errors.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    public static boolean exists(String filePath) {
        return isFileExists(filePath);
    }

    public static boolean delete(String filePath) {
        return delete(getFileByPath(filePath));
    }

    /**
     * Deletes a file, or a directory with everything in it. A missing file counts as deleted.
     */
    public static boolean delete(File file) {
        if (file == null) return false;
        if (!file.exists()) return true;
        if (file.isDirectory()) deleteAllInDir(file);
        return file.delete();
    }

    public static boolean deleteAllInDir(String dirPath) {
        return deleteAllInDir(getFileByPath(dirPath));
    }

    private static boolean deleteAllInDir(File dir) {
        if (dir == null || !dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        boolean ok = true;
        if (files != null) {
            for (File f : files) ok &= delete(f);
        }
        return ok;
    }

    /**
     * Moves a file or directory to destPath, replacing what is there. Tries a rename first and
     * falls back to copy and delete.
     */
    public static boolean move(String srcPath, String destPath) {
        File src = getFileByPath(srcPath);
        File dest = getFileByPath(destPath);
        if (src == null || dest == null || !src.exists()) return false;
        delete(dest);
        File parent = dest.getParentFile();
        if (parent != null) parent.mkdirs();
        if (src.renameTo(dest)) return true;
        return FileUtils2.copy(src, dest) && delete(src);
    }

    /**
     * The direct children of a directory; empty for a missing directory or a plain file.
     */
    public static List<File> listFilesInDir(String dirPath) {
        File dir = getFileByPath(dirPath);
        if (dir == null || !dir.isDirectory()) return new ArrayList<>();
        File[] files = dir.listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    /**
     * The byte size of a file, or of everything inside a directory.
     */
    public static long getLength(String filePath) {
        File file = getFileByPath(filePath);
        return file == null ? 0 : FileUtils2.getDirSize(file);
    }
}
