/*
 * Supplies the client keystore streams for the TLS connection and installs newer keystores
 * downloaded from a server. openCertStream reads from a cache directory under FileUtils2's root
 * only once ArConfig holds a non-zero cert version, and otherwise reads the app's assets.
 * updateCert downloads an archive into that cache directory through AiDownloadManager, unzips it
 * on a background thread, deletes the archive and then records the new version in ArConfig.
 * Recording that version is what makes later openCertStream calls switch from the bundled assets
 * to the cached files.
 */
package com.netease.insightar.net.cert;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ai.aifiledownloaderutils.AiDownloadManager;
import com.netease.ai.aifiledownloaderutils.AiFileDownloadListener;
import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.thread.BackgroundExecutor;
import com.netease.insightar.core.ArConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 证书缓存管理类
 */
public class CertCache {
    private static final String TAG = "";
    private static final String EMPTY = "";
    private static final String CERT_CACHE_DIR = "certCache";
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static volatile CertCache instance = null;

    /**
     * Creation is checked and done under a lock on ArConfig.class, so every call takes that lock
     * and all callers get the same object.
     */
    public static CertCache getInstance() {
        synchronized (ArConfig.class) {
            if (instance == null) {
                instance = new CertCache();
            }
            return instance;
        }
    }

    /**
     * Ends with a separator, so it can serve as an unzip target or take a file name appended; a
     * root of "/r" gives "/r/certCache/".
     */
    private String getCertDir(Context context) {
        return FileUtils2.getRootDir(context) + File.separator + CERT_CACHE_DIR + File.separator;
    }

    /**
     * A recorded version of 0 means no download has been installed, so assets are used. Otherwise
     * a cached file wins; if it exists but cannot be opened, null is returned without trying
     * assets; if it is missing, assets are tried. Null also comes back when neither source opens.
     * The caller owns the returned stream and must close it.
     */
    InputStream openCertStream(String certKeyStoreName, Context context) {
        long succLastCertVersion = ArConfig.getInstance().getCertVersion();
        if (succLastCertVersion != 0) {
            String certDir = getCertDir(context);
            File certKeyStoreFile = new File(certDir, certKeyStoreName);
            if (certKeyStoreFile.exists()) {
                try {
                    return new FileInputStream(certKeyStoreFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        try {
            return context.getAssets().open(certKeyStoreName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新客户端双向认证密钥库
     *
     * @param certVersion  密钥版本号
     * @param certFileName 密钥文件下载地址
     * @param context      context
     */
    public void updateCert(final long certVersion, final String certFileName, final Context context) {
        // Nothing to do when this version is already installed or when there is no URL to fetch.
        if (certVersion == ArConfig.getInstance().getCertVersion() || TextUtils.isEmpty(certFileName)) {
            return;
        }
        // One target directory per URL; startDownload takes the two lists as parallel entries.
        final List<String> certDirList = new ArrayList<>();
        final String certDir = getCertDir(context);
        // The directory has to exist before the archive is written into it and before unzip
        // extracts there.
        FileUtils2.makeDirs(new File(certDir));
        certDirList.add(certDir);
        List<String> resUrlList = new ArrayList<>();
        resUrlList.add(certFileName);
        final String certDownloadTag = "cert_download_tag";
        AiDownloadManager.getImpl().addDownloadListener(certDownloadTag, new AiFileDownloadListener() {
            @Override
            public void completed(String taskId) {
                Logger2.debug(TAG, "cert download completed... " + taskId);
                // Removing itself first means this listener fires once and is not reached by later
                // downloads under the same tag.
                AiDownloadManager.getImpl().removeDownloadListener(certDownloadTag, this);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects the archive in certDir under the name FileUtils2.getFileName
                            // derives from the URL.
                            File certZipFile = new File(certDir, FileUtils2.getFileName(certFileName));
                            FileUtils2.unzip(certZipFile.getAbsolutePath(), certDir);
                            FileUtils2.delete(certZipFile);
                            // Set only after unzip and delete return; if any step throws, the old
                            // version stays, openCertStream keeps its previous source and a repeat
                            // call with this version passes the check above and downloads again.
                            ArConfig.getInstance().setCertVersion(certVersion);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger2.debug(TAG, "cert unzip failed... " + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void cancel(String taskId) {
            }

            @Override
            public void paused(String taskId) {
            }

            @Override
            public void error(String taskId, int errorCode, String errorMsg) {
                Logger2.error(TAG, "cert download error... " + taskId);
                AiDownloadManager.getImpl().removeDownloadListener(certDownloadTag, this);
            }

            @Override
            public void progress(String taskId, int progress) {
            }
        });
        // Issued after the listener is added, so the listener is registered for this download's
        // callbacks.
        AiDownloadManager.getImpl().startDownload(certDownloadTag, resUrlList, certDirList);
    }
}
