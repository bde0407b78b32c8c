/*
 * Maps remote resource URLs to files kept in a folder on external storage. init must run first: it
 * creates the folder if absent and scans its entries into a static map, rebuilding each URL from
 * the file name. contains and getResource then look URLs up in that map. urlToFileName and
 * fileNameToUrl turn a URL path into a flat file name and back by swapping each slash for three
 * underscores.
 */
package com.beldanex.fans.nebula.cache;

import android.os.Environment;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceCache {

    public static final String TAG = "ResourceCache";

    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    private static final String sSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mpaas_res/";

    /**
     * Keyed by the URL that fileNameToUrl rebuilds from each file name; only init fills it.
     */
    private static final HashMap<String, File> sFileMap = new HashMap<>();

    private static final ExecutorService sCachedThreadExecutor = Executors.newCachedThreadPool();

    /**
     * 初始化，扫描本地目录
     */
    public static void init() {
        LoggerFactory.getTraceLogger().debug(TAG, sSavePath);
        File fileDir = new File(sSavePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        // listFiles returns null when the path is not a readable directory, for example if mkdirs
        // failed, so the scan is skipped.
        File[] files = fileDir.listFiles();
        if (files == null) {
            return;
        }
        // Every entry is mapped, directories included. A name without triple underscores becomes
        // the prefix followed by the name unchanged.
        for (File file : files) {
            sFileMap.put(fileNameToUrl(file.getName()), file);
            LoggerFactory.getTraceLogger().debug(TAG, "put file: " + file.getName());
        }
    }

    /**
     * @return 是否存在本地文件
     */
    public static boolean contains(String url) {
        File file = sFileMap.get(url);
        return file != null;
    }

    /**
     * 获取本地资源
     */
    public static InputStream getResource(String url) {
        // Call contains first: for an unknown URL file is null, and that case is not turned into a
        // FileNotFoundException.
        File file = sFileMap.get(url);

        FileInputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return in;
    }

    public static void download(String url) {
        sCachedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Drops the first 36 characters before swapping each slash for three underscores.
     */
    public static String urlToFileName(String url) {
        // https://mresource.test.example:8717/public/static/ninja-3.3.3/ninja____ninja_Body_014_row04.glb
        return url.substring(36).replace("/", "___");
    }

    public static String fileNameToUrl(String fileName) {
        // Example: the name a___b.glb becomes the prefix followed by a/b.glb.
        return "https://mresource.test.example:8717/" + fileName.replace("___", "/");
    }
}
