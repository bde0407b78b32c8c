/*
 * Downloads batches of resources in parallel, verifies and unpacks each one, stores it in a cache
 * and reports the whole batch through one callback. batchFetch registers a task id in the static
 * DOWNLOAD_TASK_MAP and submits one pool job per request. Each job either takes a cached copy or
 * starts a download whose callback checks the MD5, unzips the file and moves it into its cache
 * path. Every job ends in downloadSuccess or downloadError, and removing the task id from
 * DOWNLOAD_TASK_MAP is the one-time gate that lets only one of those calls report. resolve is a
 * separate, blocking path for a single item.
 */
package com.beldanex.fans.remas;

import android.util.Log;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.multimedia.widget.utils.AppUtils;
import com.beldanex.fans.biz.argallery.ArError;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.remas.cache.DefaultResourceCache;
import com.beldanex.fans.remas.cache.ResourceCache;
import com.beldanex.fans.remas.listener.BatchFetchResourceCallback;
import com.beldanex.fans.remas.model.FetchRequest;
import com.beldanex.fans.remas.model.Resource;
import com.beldanex.fans.remas.task.ResourceDownloadTask;
import com.beldanex.fans.remas.task.ResourceTask;
import com.beldanex.fans.remas.util.FileUtils;
import com.beldanex.fans.remas.util.ThreadUtils;
import com.beldanex.fans.remas.util.ZipUtils;

import download.DownloadFile;
import download.DownloadResult;
import resource.ResourceItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ResourceImpl implements ResourceManager {

    static Logger logger = LogManager.getLogger("ResourceManager");
    private static final String TAG = "ResourceImpl";
    /**
     * Global switch read by every download; when it is false, or when a request has no digest,
     * files are cached without an MD5 check.
     */
    public static boolean COMPARE_MD5 = true;
    /**
     * Maps the task id to the shared result list of each batch still in flight; removing an entry
     * is what allows exactly one onCompleted per batch.
     */
    private static final Map<String, List<Resource>> DOWNLOAD_TASK_MAP = new ConcurrentHashMap<String, List<Resource>>();
    /**
     * Sequence appended to the timestamp so task ids made in the same millisecond still differ,
     * for example 123_4 then 123_5.
     */
    private static final AtomicInteger TASK_SEQ = new AtomicInteger();
    /**
     * Looked up lazily on the first non-empty batchFetch and then shared by all instances.
     */
    private static MultimediaFileService multimediaFileService;
    /**
     * Holds resources by fileId and supplies the final path for each one; each instance creates
     * its own.
     */
    final ResourceCache cache;

    public ResourceImpl() {
        cache = new DefaultResourceCache();
    }
    @Override
    public ResourceTask getResource(String fileId, BatchFetchResourceCallback callback) {

        return null;
    }

    /**
     * The local copy of one item, fetched through the app's download session when it is not
     * cached yet; null for an item without url or a failed download. Blocks the calling thread.
     */
    public Resource resolve(ResourceItem item) {
        if (item == null || StringUtils.isEmpty(item.getUrl())) {
            return null;
        }
        try {
            DownloadResult result = DefaultSessionHolder.get().downloadSync(new DownloadFile(item.getUrl()), 99);
            // The resource gets the session's file id and local path but no type, unlike batch
            // downloads, which are tagged InsightAR.
            return new Resource(result.getFileId(), result.getLocalPath(), null);
        } catch (Exception e) {
            logger.debug("Resource (%s) failed to resolve", item.getUrl());
            return null;
        }
    }

    @Override
    public ResourceTask batchFetch(List<FetchRequest> requests, BatchFetchResourceCallback callback) {
        Log.i(TAG,"batchFetch");
        // A null or empty list skips all work: it reports an empty list with no error at once if a
        // callback is given, and returns null instead of a task.
        if (requests != null && requests.size() > 0) {
            final ResourceDownloadTask task = new ResourceDownloadTask(System.currentTimeMillis() + "_" + TASK_SEQ.incrementAndGet());
            // Synchronized because pool jobs and download callbacks add to it from several
            // threads; its size is compared with apTaskTotal to detect the last success.
            final List<Resource> downloadResults = Collections.synchronizedList(new ArrayList<Resource>());
            // Maps each url to the service's task model as downloads start, so that one failure
            // can cancel the rest.
            final Map<String, APMultimediaTaskModel> apTaskModelMap = new ConcurrentHashMap<String, APMultimediaTaskModel>();

            if (multimediaFileService == null) {
                multimediaFileService = AppUtils.getService(MultimediaFileService.class);
            }
            // Counts every request, cache hits included; the batch succeeds only once this many
            // resources are in downloadResults.
            final int apTaskTotal = requests.size();
            Log.i(TAG,"download start total:"+apTaskTotal);
            // Registered before any request is submitted. downloadSuccess and downloadError
            // remove it.
            DOWNLOAD_TASK_MAP.put(task.getTaskId(), downloadResults);

            for (final FetchRequest request : requests) {
                // One job per request runs on the pool returned by ThreadUtils.getFixedPool(8), so
                // requests run in parallel and finish in any order.
                ThreadUtils.getFixedPool(8).submit(new Runnable() {
                    @Override
                    public void run() {
                        // A cache hit skips the network entirely, but it still counts toward
                        // apTaskTotal and may be the call that completes the batch.
                        Resource rs = cache.get(request.fileId);
                        if (rs != null) {
                            logger.debug("Resource (%s) loaded from cache", request.fileId);
                            downloadResults.add(rs);
                            cache.set(request.fileId, rs);
                            Log.i(TAG,"download has cache");
                            downloadSuccess(task,downloadResults,apTaskTotal,callback);
                            return;
                        }
                        {
                            Log.i(TAG,"download APFileReq");
                            APFileReq apFileReq = new APFileReq();
                            // The request url is passed as the cloud id, which is also the key
                            // downloadError uses to look up a task by cloud id when its model has
                            // no task id.
                            apFileReq.setCloudId(request.url);
                            apFileReq.setTimeout(30000);
                            logger.debug("Resource (%s) start loading ...", request.fileId);
                            APMultimediaTaskModel taskModel = multimediaFileService.downLoad(apFileReq, new APFileDownCallback() {
                                @Override
                                public void onDownloadStart(APMultimediaTaskModel apMultimediaTaskModel) {

                                }

                                @Override
                                public void onDownloadProgress(APMultimediaTaskModel apMultimediaTaskModel, int i, long l, long l1) {

                                }

                                @Override
                                public void onDownloadFinished(APMultimediaTaskModel apMultimediaTaskModel, APFileDownloadRsp apFileDownloadRsp) {
                                    Log.i(TAG,"download onDownloadFinished");
                                    // Success needs a response, return code 0, a file request and
                                    // a save path; anything else fails the whole batch through the
                                    // else branch.
                                    if (apFileDownloadRsp != null && apFileDownloadRsp.getRetCode() == 0 && apFileDownloadRsp.getFileReq() != null && apFileDownloadRsp.getFileReq().getSavePath() != null) {
                                        logger.debug("Resource (%s) download successfully", request.fileId);
                                        try {
                                            String savePath = apFileDownloadRsp.getFileReq().getSavePath();
                                            Log.i(TAG,"download start md5 verify");
                                            // A digest mismatch deletes the downloaded file and
                                            // fails the batch, so the mismatched file is never
                                            // moved into the cache.
                                            if (COMPARE_MD5 && request.digest != null) {
                                                String md5 = MD5Util.getFileMD5String(FileUtils.getFileByPath(savePath));
                                                if (!StringUtils.equals(request.digest, md5)) {
                                                    Log.i("[Fans:ResourceManager]","Failed to verify MD5, fileId: " + request.fileId);
                                                    FileUtils.delete(savePath);
                                                    Log.i(TAG,"download md5 verify error");
                                                    downloadError(task,apTaskModelMap, callback);
                                                    return;
                                                }
                                            }
                                            // Unpack target under the app files directory; for
                                            // example, fileId abc unpacks into files/temp/abc
                                            // before being moved.
                                            String temp = LauncherApplicationAgent.getInstance().getFilesDir() + File.separator + "temp" + File.separator + request.fileId;
                                            logger.debug("Resource (%s) unzip", request.fileId);
                                            Log.i(TAG,"unzipFile start");
                                            // A download that is no zip (a PAG file, an image)
                                            // is cached as the file itself.
                                            if (ZipUtils.unzipFile(savePath, temp).isEmpty()) {
                                                FileUtils.delete(temp);
                                                temp = savePath;
                                            }
                                            Log.i(TAG,"unzipFile end");
                                            // Either the unpacked folder or the raw file is moved
                                            // to the cache path for this fileId; only after a
                                            // successful move is the resource recorded and
                                            // counted.
                                            if (FileUtils.move(temp, cache.getPath(request.fileId))) {
                                                // Freshly downloaded resources are tagged InsightAR,
                                                // while cache hits keep whatever type they were
                                                // stored with.
                                                Resource resource = new Resource(request.fileId, cache.getPath(request.fileId), Resource.ResourceType.InsightAR);
                                                downloadResults.add(resource);
                                                cache.set(request.fileId, resource);
                                                Log.i(TAG,"move success");
                                                downloadSuccess(task,downloadResults,apTaskTotal,callback);
                                            } else {
                                                Log.i(TAG,"move fail");
                                                downloadError(task,apTaskModelMap, callback);
                                            }
                                        } catch (Exception ex) {
                                            logger.debug("Resource (%s) failed to unzip", request.fileId);
                                            downloadError(task,apTaskModelMap, callback);
                                        }
                                    } else {
                                        String code = apFileDownloadRsp != null? String.valueOf(apFileDownloadRsp.getRetCode()):"null";
                                        logger.debug("Resource (%s) failed to download, url=%s, code=%s", request.fileId, request.url == null? "": request.url, code);
                                        downloadError(task,apTaskModelMap, callback);
                                    }

                                }

                                @Override
                                public void onDownloadError(APMultimediaTaskModel apMultimediaTaskModel, APFileDownloadRsp apFileDownloadRsp) {
                                    Log.i(TAG,"download onDownloadError");
                                    String code = apFileDownloadRsp != null? String.valueOf(apFileDownloadRsp.getRetCode()):"null";
                                    logger.debug("Resource (%s) (onDownloadError) failed to download, url=%s, code=%s", request.fileId, request.url == null? "": request.url, code);
                                    downloadError(task,apTaskModelMap, callback);
                                }

                                @Override
                                public void onDownloadBatchProgress(APMultimediaTaskModel apMultimediaTaskModel, int i, int i1, long l, long l1) {

                                }
                            }, "fans");
                            // 记录任务，出错时用于取消其余下载
                            if (request.url != null && taskModel != null) {
                                // Requests sharing a url share one key, so only the last task
                                // model for that url is kept.
                                apTaskModelMap.put(request.url, taskModel);
                            }

                        }

                    }
                });

            }
            return task;
        } else {
            if (callback != null) {
                callback.onCompleted(null, new ArrayList<Resource>());
            }
        }
        return null;
    }

    /**
     * Runs after each successful item and reports only when downloadResults has reached
     * apTaskTotal and this call is the one that removes the task id. For example, if the last two
     * of 3 requests finish together, both see size 3, but remove returns non-null for only one, so
     * onCompleted fires once. If downloadError already removed the id, later successes report
     * nothing.
     */
    final void downloadSuccess(ResourceDownloadTask task, List<Resource> downloadResults,int apTaskTotal,BatchFetchResourceCallback callback) {
        Log.i(TAG,"downloadSuccess:"+task.getTaskId());
        if (downloadResults != null && downloadResults.size() >= apTaskTotal && DOWNLOAD_TASK_MAP.remove(task.getTaskId()) != null) {
            Log.i(TAG,"downloadSuccess onCompleted:"+downloadResults.size());
            callback.onCompleted(null, downloadResults);
            // Expired entries are pruned once per finished batch, on success and on error alike.
            cache.removeExpired();
        }
    }

    /**
     * The first failure of a batch reports DOWNLOAD_ERROR with a null list, then cancels the
     * downloads recorded in apTaskModelMap. Later failures find the id already removed or the
     * marker key present, and do nothing.
     */
    final void downloadError(ResourceDownloadTask task,Map<String, APMultimediaTaskModel> apTaskModelMap, BatchFetchResourceCallback callback) {
        Log.i(TAG,"downloadError:"+task.getTaskId());
        if (apTaskModelMap != null && !apTaskModelMap.containsKey("downloadError") && DOWNLOAD_TASK_MAP.remove(task.getTaskId()) != null) {
            Log.i(TAG,"downloadError onCompleted");
            callback.onCompleted(ArError.DOWNLOAD_ERROR, null);
            cache.removeExpired();
            // Cancels by task id when the model has one; otherwise it asks the service for the
            // task by cloud id, which is the url used as the key.
            for (String uRi: apTaskModelMap.keySet()) {
                APMultimediaTaskModel taskModel = apTaskModelMap.get(uRi);
                if (taskModel != null && taskModel.getTaskId()!=null) {
                    multimediaFileService.cancelLoad(taskModel.getTaskId());
                } else {
                    // 没有可用的任务id时，按cloudId查询任务再取消
                    APMultimediaTaskModel taskModel1 = multimediaFileService.getLoadTaskStatusByCloudId(uRi);
                    if (taskModel1 != null && taskModel1.getTaskId()!=null) {
                        multimediaFileService.cancelLoad(taskModel1.getTaskId());
                    }
                }
            }
            // Marker entry so that repeated calls on this map skip the block; it is added after
            // the loop, so the loop never tries to cancel it.
            apTaskModelMap.put("downloadError",new APMultimediaTaskModel());
        }
    }
}
