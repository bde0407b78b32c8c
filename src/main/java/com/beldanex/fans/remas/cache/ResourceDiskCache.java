/*
 * Stores resources as files in a remas folder under the application files directory, each named
 * from the digest of its key. contains and get only test whether that file exists, and get builds
 * a new Resource around its path. removeExpired lists the folder on a ThreadUtils cached task,
 * sorts the files oldest first by modification time, and trims the oldest ones once the count
 * passes the limit. removeAll, count and size all work on the same folder path.
 */
package com.beldanex.fans.remas.cache;

import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.fans.remas.model.Resource;
import com.beldanex.fans.remas.util.FileUtils;
import com.beldanex.fans.remas.util.ThreadUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 资源磁盘缓存
 */
public class ResourceDiskCache implements ResourceCache {

    /**
     * 磁盘存储的最大字节数
     */
    private static final long MAX_LENGTH = 80 * 1024 * 1024;

    /**
     * 存储的最大个数
     */
    private static final int MAX_COUNT = 120;

    /**
     * 存储重置的个数
     */
    private static final int RESET_COUNT = 80;

    /**
     * 过期的时间
     */
    private static final long SPACE_TIME = 7 * 24 * 60 * 60 * 1000;

    /**
     * Folder name inside the application files directory; getRemasPath adds it between two
     * separators.
     */
    private static final String REMAS_DIR = "remas";

    @Override
    public boolean contains(String key) {
        // A key is cached exactly when its hashed file exists; no index or metadata records
        // membership.
        return FileUtils.isFileExists(getPath(key));
    }


    @Override
    public Resource get(String key) {
        if (contains(key)) {
            // Every hit builds a fresh Resource typed InsightAR, with localPath set to the hashed
            // file path.
            return new Resource(key, getPath(key), Resource.ResourceType.InsightAR);
        }
        return null;
    }

    @Override
    public Resource set(String key, Resource value) {
        return value;
    }


    @Override
    public void remove(String key) {
        FileUtils.delete(getPath(key));
    }

    @Override
    public synchronized void removeExpired() {
        // The synchronized lock covers only handing the task to ThreadUtils; the listing, sort and
        // deletions happen inside doInBackground, not in this method body.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                List<File> fileList = FileUtils.listFilesInDir(getRemasPath());
                //根据时间排序
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    }
                });
                // Trimming starts only above 120 files and keeps the newest 80. With 150 files the
                // loop deletes indices 0 to 69, the 70 oldest. With exactly 120 files nothing is
                // deleted.
                if (fileList.size() > MAX_COUNT) {
                    for (int i = 0; i < fileList.size() - RESET_COUNT; i++) {
                        FileUtils.delete(fileList.get(i));
                    }
                }
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {

            }
        });

    }

    @Override
    public void removeAll() {
        FileUtils.deleteAllInDir(getRemasPath());
    }

    @Override
    public String getPath(String key) {
        // Hashing turns any key into a fixed file name, so contains, get and remove all hit the
        // same file for the same key.
        return getRemasPath() + MD5Util.getMD5String(key);
    }

    @Override
    public int count() {
        List<File> files = FileUtils.listFilesInDir(getRemasPath());
        return files.size();
    }

    @Override
    public long size() {
        return FileUtils.getLength(getRemasPath());
    }

    private String getRemasPath() {
        // The trailing separator lets getPath append the hashed name directly and land inside the
        // folder.
        return LauncherApplicationAgent.getInstance().getFilesDir() + File.separator + REMAS_DIR + File.separator;
    }
}
