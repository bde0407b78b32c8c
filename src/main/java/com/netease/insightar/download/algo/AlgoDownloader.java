/*
 * Fetches AR algorithm packages from the server, keeps their records in local storage and
 * downloads and unzips them under a shared "common" directory. load checks the network and
 * authorizes first, then requestAlgoList sends the list request, and AlgoListCallback either
 * handles the single package named by the first argument or every package returned.
 * DownloadListener updates each stored record's status as the batch download reports events, and
 * on completion SaveAlgoTask unzips each package. Storage reads and writes run on the
 * ExecutorPools.db pool, and results reach the caller through handler messages created by
 * obtainMessage.
 */
package com.netease.insightar.download.algo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ai.aifiledownloaderutils.AiDownloadManager;
import com.netease.ai.aifiledownloaderutils.AiFileDownloadListener;
import com.netease.insightar.R;
import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.base.util.NetworkUtils2;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.thread.BackgroundExecutor;
import com.netease.insightar.base.util.thread.ExecutorPools;
import com.netease.insightar.core.loader.BaseLoader;
import com.netease.insightar.core.loader.AlgoRecord;
import com.netease.insightar.core.loader.model.request.RequestBuilder;
import com.netease.insightar.core.loader.model.request.DeviceInfo2;
import com.netease.insightar.core.loader.model.response.AlgoPackageBatch;
import com.netease.insightar.core.loader.model.response.AlgoPackage;
import com.netease.insightar.core.data.request.RequestHandle;
import com.netease.insightar.core.loader.network.HttpRequest;
import com.netease.insightar.core.storage.database.AlgoStorage;
import com.netease.insightar.base.net.callback.RequestListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>摘要</h1>
 * AR算法下载器
 */
public class AlgoDownloader extends BaseLoader<AlgoPackage> {
    /**
     * Built from BaseLoader, so log entries from this class carry the base class's simple name.
     */
    private static final String TAG = BaseLoader.class.getSimpleName();

    /**
     * Taken from AlgoConfig when the object is built and may be null; every storage path below
     * checks for that and skips storage when it is.
     */
    private AlgoStorage storage;

    public AlgoDownloader(Context context) {
        super(context);
        storage = AlgoConfig.getAlgoStorage();
    }

    /**
     * When storage is null the callback runs at once on the caller's thread with null; otherwise
     * it runs later on a db pool thread.
     */
    @Override
    public void getRecordAsync(String id, ResultCallback<AlgoPackage> callback) {
        if (this.storage == null) {
            callback.onResult(null);
        } else {
            BackgroundExecutor.execute(new CacheQueryTask(this, id, callback), ExecutorPools.db);
        }
    }

    /**
     * Holds the downloader weakly so a queued query does not keep it alive.
     */
    private static class CacheQueryTask implements Runnable {

        private WeakReference<AlgoDownloader> owner;
        private String key;
        private ResultCallback<AlgoPackage> callback;

        CacheQueryTask(AlgoDownloader o, String k, ResultCallback<AlgoPackage> cb) {
            owner = new WeakReference<>(o);
            key = k;
            callback = cb;
        }

        /**
         * If the downloader is gone or storage or ConfigProvider is null, the task returns without
         * ever calling the callback, so callers must not rely on always getting an answer.
         */
        @Override
        public void run() {
            AlgoDownloader o = owner.get();
            ResultCallback cb = callback;
            if (o == null || cb == null) {
                return;
            }
            // Records are looked up by id together with the user key, so the same id can have
            // different records for different users.
            if (o.storage == null || o.ConfigProvider == null) {
                return;
            }
            cb.onResult(o.storage.query(key, o.ConfigProvider.getUserKey()));
        }
    }

    /**
     * The update flag goes straight to saveToStorage; callers pass true when a record comes from a
     * new server list and false when only the status or paths of an existing record change.
     */
    @Override
    protected void saveRecord(AlgoRecord record, boolean update) {
        saveToStorage(storage, record, update);
    }

    /**
     * Only the first name is used: it is matched against each package's category, and a null or
     * absent name means every listed package is handled.
     */
    @Override
    public void load(final String... algoNames) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            obtainMessage(1, new ErrorMessage(-101, "无法连接网络，请检查网络设置后重试", null)).sendToTarget();
            return;
        }
        // Failures from the network check and from authorization both arrive as message code 1
        // carrying an ErrorMessage with the code and text.
        authorize(new ActionCallback() {
            @Override
            public void onSuccess() {
                requestAlgoList(algoNames);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                obtainMessage(1, new ErrorMessage(errCode, errMsg, null)).sendToTarget();
            }
        });
    }

    /**
     * Queries storage on the calling thread, unlike getRecordAsync, so it should not be called
     * from the UI thread.
     */
    @Override
    public AlgoRecord getRecord(String id) {
        if (storage == null) {
            return null;
        }
        return storage.query(id, ConfigProvider.getUserKey());
    }

    private void requestAlgoList(final String... algoNames) {
        // The network is checked again because authorization can take time and the connection may
        // drop in between.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            obtainMessage(1, new ErrorMessage(-101, "无法连接网络，请检查网络设置后重试", null)).sendToTarget();
            return;
        }
        // The same timestamp goes to RequestBuilder and to HttpRequest, so the request built from
        // the app key and secret and the device info share one time value.
        long wst = System.currentTimeMillis();
        DeviceInfo2 device = new DeviceInfo2(Build.BRAND, Build.DEVICE, Build.MODEL, Build.VERSION.RELEASE, Build.DISPLAY);
        new HttpRequest(RequestBuilder.build(context, wst, ConfigProvider.getAppKey(), ConfigProvider.getAppSecret(),
                ConfigProvider.getSdkVersion()), device, wst).send(new AlgoListCallback(algoNames));
    }

    /**
     * Inner class so its callbacks can post messages and reach storage through the enclosing
     * downloader.
     */
    private class AlgoListCallback implements RequestListener {

        private String[] algoNames;

        AlgoListCallback(String... algoNames) {
            this.algoNames = algoNames;
        }

        @Override
        public void onRequestFailed(RequestHandle handle, int errCode, String errMsg) {
            obtainMessage(1, new ErrorMessage(errCode, errMsg, null)).sendToTarget();
        }

        @Override
        public void onRequestSuccess(RequestHandle handle, Object results) {
            // A null or empty list is reported as a success (code 2) with no packages rather than
            // as an error.
            if (results == null) {
                obtainMessage(2, new ResultMessage(null, null)).sendToTarget();
                return;
            }
            AlgoPackage[] algoPackages = (AlgoPackage[]) results;
            // algoPackages无算法
            if (algoPackages.length <= 0) {
                obtainMessage(2, new ResultMessage(null, null)).sendToTarget();
                return;
            }

            // 清除当前key对应的无效缓存和结果包
            removeStalePackages(algoPackages);
            // 只下载输入参数的算法包
            if (algoNames != null && algoNames.length > 0 && algoNames[0] != null) {
                // When several packages share the requested category the loop keeps the last one,
                // because it does not stop at the first match.
                AlgoPackage selected = null;
                for (AlgoPackage algoPackage : algoPackages) {
                    if (String.valueOf(algoPackage.getCategory()).equals(algoNames[0])) {
                        selected = algoPackage;
                    }
                }
                if (selected == null) {
                    obtainMessage(2, new ResultMessage(null, null)).sendToTarget();
                    Logger2.error(TAG, "No algo package found in this case");
                    return;
                }
                final AlgoPackage finalSelected = selected;
                // The cached record is looked up by the requested category name, not by the
                // package id, and the callback below runs on a db pool thread or at once when
                // storage is null.
                getRecordAsync(algoNames[0], new ResultCallback<AlgoPackage>() {
                    @Override
                    public void onResult(AlgoPackage cached) {
                        // Status 1 is set only when the cached record has the same version, is
                        // valid and still has its files on disk; for example, cached version 3
                        // against server version 4 takes the else branch and is saved with status
                        // 2.
                        if (cached != null && finalSelected.getVersion() == cached.getVersion()
                                && cached.isValid() && FileUtils2.exists(cached.getLocalPath())) {
                            finalSelected.setStatus(1);
                        } else {
                            finalSelected.setStatus(2);
                            // An existing local path is copied onto the new record so that data
                            // already on disk stays linked to it while the new version is fetched.
                            if (cached != null && FileUtils2.exists(cached.getLocalPath())) {
                                finalSelected.setLocalPath(cached.getLocalPath());
                            }
                            outer().saveRecord(finalSelected, true);
                        }

                        // The caller gets the single chosen package before any download starts;
                        // loadOrDownloadAlgo then decides from the cached record whether a
                        // download is needed.
                        outer().obtainMessage(2, new ResultMessage(new AlgoPackage[]{finalSelected}, null)).sendToTarget();
                        outer().loadOrDownloadAlgo(cached, finalSelected);
                    }
                });
                return;
            }

            // All packages are reported first; each record whose version changed, or that has no
            // cached record, is then marked with update state 2 and saved.
            obtainMessage(2, new ResultMessage(algoPackages, null)).sendToTarget();
            for (final AlgoPackage algoPackage : algoPackages) {
                getRecordAsync(algoPackage.getId(), new ResultCallback<AlgoPackage>() {
                    @Override
                    public void onResult(AlgoPackage pkg) {
                        // no cached record, or its version differs
                        if (pkg == null || pkg.getVersion() != algoPackage.getVersion()) {
                            algoPackage.setUpdateState(2);
                            saveRecord(algoPackage, true);
                        }
                    }
                });
            }
            // The download starts right away and does not wait for the queued version checks
            // above.
            downloadAlgos(algoPackages);
        }

        /**
         * Inside an anonymous callback, this means the callback itself, so this method hands back
         * the enclosing downloader.
         */
        final AlgoDownloader outer() {
            return AlgoDownloader.this;
        }
    }

    /**
     * Used only for the single-package path: a package that is already usable is passed to
     * onRecordReady, otherwise it is fetched into a directory named after its category.
     */
    private void loadOrDownloadAlgo(AlgoPackage cachedAlgoPackage, final AlgoPackage newAlgoPackage) {
        if (!needsDownload(cachedAlgoPackage, newAlgoPackage)) {
            // has local common alg data
            Logger2.debug(TAG, "has local common alg data");
            onRecordReady(cachedAlgoPackage);
            return;
        }

        Logger2.debug(TAG, "need download net common alg data");
        String commonDirPath = getCommonDir();

        // A package without a URL cannot be fetched and is reported with code -204 instead.
        if (!TextUtils.isEmpty(newAlgoPackage.getUrl())) {
            String algDirPath = commonDirPath + newAlgoPackage.getCategory();
            downloadPackage(newAlgoPackage, newAlgoPackage.getId(), newAlgoPackage.getUrl(), algDirPath);
        } else {
            onDownloadError(newAlgoPackage, R.string.download_error_algo_no_type, -204);
        }
    }

    /**
     * return true if need download
     */
    private boolean needsDownload(AlgoPackage oldCheckAlgo, AlgoPackage newAlgoPackage) {
        // The conditions are checked left to right, so a null cached record ends the check before
        // any of its fields are read.
        return oldCheckAlgo == null
                || newAlgoPackage.getVersion() != oldCheckAlgo.getVersion()
                || !oldCheckAlgo.isDownloaded() || !FileUtils2.exists(oldCheckAlgo.getLocalPath());
    }

    /**
     * 批量下载算法
     *
     * @param algoPackages algoPackages
     */
    private void downloadAlgos(AlgoPackage[] algoPackages) {
        // fileUrls and targetDirs are parallel lists, so entry i of each belongs to package i; a
        // package's files go to commonDir plus its category.
        ArrayList<String> fileUrls = new ArrayList<>();

        ArrayList<String> targetDirs = new ArrayList<>();
        String commonDir = getCommonDir();


        for (AlgoPackage algoPackage : algoPackages) {
            fileUrls.add(algoPackage.getUrl());
            targetDirs.add(commonDir + algoPackage.getCategory());
        }


        AlgoPackageBatch batch = new AlgoPackageBatch();
        batch.setPackages(algoPackages);
        DownloadListener listener = new DownloadListener(batch);
        AiDownloadManager downloadManager = AiDownloadManager.getImpl();
        // The listener is registered under the fixed task key before startDownload is called, so
        // no early event is missed; the same key is used to remove it later.
        downloadManager.addDownloadListener("000000", listener);

        registerBatch(batch);
        obtainMessage(3, new DownloadMessage("000000", null)).sendToTarget();
        // Code 3 is posted before this call, so the caller sees that the batch started before any
        // progress messages (code 4).
        downloadManager.startDownload("000000", 5, fileUrls, targetDirs);
    }

    private class DownloadListener implements AiFileDownloadListener {

        private AlgoPackageBatch batch;

        DownloadListener(AlgoPackageBatch batch) {
            this.batch = batch;
        }

        /**
         * The path built for each package is the category directory passed to startDownload plus
         * the file name from its URL; the stored record gets status 5 and that path.
         */
        @Override
        public void completed(String algoName) {
            for (final AlgoPackage algoPackage : batch.getPackages()) {
                String fileName = FileUtils2.getFileName(algoPackage.getUrl());
                // localPath is effectively final, which lets the anonymous callback below capture
                // it.
                String localPath = getCommonDir() + algoPackage.getCategory() + File.separator + fileName;
                getRecordAsync(algoPackage.getId(), new ResultCallback<AlgoPackage>() {
                    @Override
                    public void onResult(AlgoPackage newK) {
                        if (newK == null) {
                            return;
                        }
                        newK.setStatus(5);
                        newK.setFilePath(localPath);
                        saveRecord(newK, false);
                    }
                });

            }
            obtainMessage(6, new DownloadMessage(algoName, null)).sendToTarget();
            // Unzipping is queued only after the completion message, and the listener is removed
            // because the task will send no more events for this key.
            saveAlgoAsync(batch, algoName);
            AiDownloadManager downloadManager = AiDownloadManager.getImpl();
            downloadManager.removeDownloadListener(algoName, this);
        }

        /**
         * Records already at status 5 keep it; the others get status 4, and the whole batch is
         * posted with code 5.
         */
        @Override
        public void error(final String algoName, final int responseCode, String body) {
            for (final AlgoPackage algoPackage : batch.getPackages()) {
                getRecordAsync(algoPackage.getId(), new ResultCallback<AlgoPackage>() {
                    @Override
                    public void onResult(AlgoPackage algo) {
                        if (algo != null && algo.getStatus() != 5) {
                            algo.setStatus(4);
                            saveRecord(algo, false);
                            DownloadMessage message = new DownloadMessage(algoName);
                            message.errorMessage = context.getString(R.string.download_fail);
                            message.errorCode = -200;
                        }
                    }
                });
            }
            obtainMessage(5, batch).sendToTarget();
            AiDownloadManager downloadManager = AiDownloadManager.getImpl();
            downloadManager.removeDownloadListener(algoName, this);
        }

        @Override
        public void progress(String algoName, final int progress) {
            obtainMessage(4, new DownloadMessage(algoName, progress, null)).sendToTarget();
        }

        @Override
        public void cancel(String algoName) {
        }

        /**
         * Unlike completed and error, a pause leaves the listener registered, so a resumed task
         * can still report under the same key; records not yet at status 5 get status 3.
         */
        @Override
        public void paused(String algoName) {
            for (final AlgoPackage algoPackage : batch.getPackages()) {
                getRecordAsync(algoPackage.getId(), new ResultCallback<AlgoPackage>() {
                    @Override
                    public void onResult(AlgoPackage algo) {
                        if (algo != null && algo.getStatus() != 5) {
                            algo.setStatus(3);
                            saveRecord(algo, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the db pool after a download completes and installs each package of the batch in
     * order.
     */
    private static class SaveAlgoTask implements Runnable {

        private WeakReference<AlgoDownloader> owner;
        private AlgoPackageBatch batch;
        private String algoName;

        SaveAlgoTask(AlgoDownloader o, AlgoPackageBatch batch, String algoName) {
            owner = new WeakReference<>(o);
            this.batch = batch;
            this.algoName = algoName;
        }

        @Override
        public void run() {
            AlgoDownloader outer = owner.get();
            if (outer == null) {
                return;
            }
            if (batch == null || batch.getPackages() == null) {
                return;
            }
            // Code 8 is posted before installing, and code 7 with the common directory only when
            // no package failed; an empty package array therefore leads straight to code 7.
            outer.obtainMessage(8, new SuccessMessage(algoName, null)).sendToTarget();
            AlgoPackage[] algoPackages = batch.getPackages();
            boolean installed = true;
            for (AlgoPackage algoPackage : algoPackages) {
                outer.installAlgo(algoPackage);
                // installAlgo leaves unzip status 2 only when unzipping threw, so that value marks
                // a failed package, which is reported with code -201.
                if (algoPackage.getUnzipStatus() == 2) {
                    installed = false;
                    outer.onDownloadError(algoPackage, R.string.download_fail, -201);
                }
            }
            if (installed) {
                outer.obtainMessage(7, new SuccessMessage(algoName, outer.getCommonDir(), null)).sendToTarget();
            }

        }
    }

    private void saveAlgoAsync(AlgoPackageBatch batch, String algoName) {
        BackgroundExecutor.execute(new SaveAlgoTask(this, batch, algoName), ExecutorPools.db);
    }

    /**
     * Skips packages whose stored record already has unzip status 3 and an existing local path, so
     * a completed install is not repeated.
     */
    private void installAlgo(AlgoPackage algoPackage) {
        try {
            AlgoRecord algoRecord = getRecord(algoPackage.getId());
            if (algoRecord != null && algoRecord.getUnzipStatus() == 3) {
                String algoDir = algoRecord.getLocalPath();
                // 算法文件在本地是有效的
                if (FileUtils2.exists(algoDir)) return;
            }

            algoPackage.setUnzipStatus(1);
            String packageName = FileUtils2.getFileName(algoPackage.getUrl());
            // The zip is read from a directory named after the package id, and it is extracted
            // beside itself into a folder named after the file without its extension.
            String commonPath = getCommonDir() + algoPackage.getId() + File.separator;

            String zipFilePath = commonPath + packageName;
            String unZipDirPath = commonPath + FileUtils2.getNameWithoutExtension(packageName);
            // Status 2 is set just before unzip so that, if unzip throws, the package keeps 2 and
            // SaveAlgoTask reports it; the record is then neither saved nor given a local path.
            algoPackage.setUnzipStatus(2);
            unzip(zipFilePath, unZipDirPath);
            algoPackage.setLocalPath(unZipDirPath);
            algoPackage.setUnzipStatus(3);
            saveRecord(algoPackage, false);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Ends with a separator so callers can append a category or id directly.
     */
    private String getCommonDir() {
        return getRootDir() + "common" + File.separator;
    }

    /**
     * Deletes the files and stored records of cached packages that the latest server list no
     * longer contains.
     */
    private static class CleanupTask implements Runnable {

        private WeakReference<AlgoDownloader> owner;
        private AlgoPackage[] packages;

        CleanupTask(AlgoDownloader o, AlgoPackage[] algoPackages) {
            owner = new WeakReference<>(o);
            this.packages = algoPackages;
        }

        @Override
        public void run() {
            AlgoDownloader outer = owner.get();
            if (outer == null || outer.storage == null) {
                return;
            }
            // Cached packages are listed by scope key, and each one is compared with the new list
            // by object id converted to a string.
            List<AlgoPackage> cachedPkgs = outer.storage.queryAll(outer.ConfigProvider.getScopeKey());
            if (cachedPkgs == null) {
                return;
            }
            if (cachedPkgs.size() <= 0) {
                return;
            }
            List<String> newObjIds = new ArrayList<>();
            for (AlgoPackage algoPackage : packages) {
                newObjIds.add(String.valueOf(algoPackage.getObjectId()));
            }
            for (final AlgoPackage cachedPkg : cachedPkgs) {
                // For example, if the new list holds object ids 1 and 2 and the cache holds 1 and
                // 3, only the package with id 3 loses its directory and its record.
                if (!newObjIds.contains(String.valueOf(cachedPkg.getObjectId()))) {
                    // delete algo unzipped files
                    FileUtils2.delete(outer.getCommonDir() + cachedPkg.getId());
                    // delete algo cached package
                    outer.storage.delete(cachedPkg.getId(), outer.ConfigProvider.getScopeKey());
                }
            }
        }
    }

    /**
     * Queued on the db pool, so the cleanup can run at the same time as the rest of
     * onRequestSuccess.
     */
    private void removeStalePackages(AlgoPackage[] algoPackages) {
        BackgroundExecutor.execute(new CleanupTask(this, algoPackages), ExecutorPools.db);
    }
}
