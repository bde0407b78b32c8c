/*
 * Serves the AR engine's data needs by routing them to loaders, network tasks and the local
 * database. Each public method gets a loader from LoaderFactory or builds a request task. It wraps
 * the caller's callback in an adapter that converts, filters or caches results, then starts the
 * load. Fetched recognition packages and events go into a shared DataCache, which the getters and
 * checkCacheInfo read back. recognizeImage runs cloud recognition on the network pool, guarded by
 * a volatile busy flag and a retry counter that resetState clears. Deletions and database edits
 * run on the db pool and report to the main thread through a handler bound to the main looper.
 */
package com.netease.insightar.data;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.core.util.Pair;

import com.netease.ai.aifiledownloaderutils.AiDownloadManager;
import com.netease.insightar.ar.Image;
import com.netease.insightar.base.http.listener.RequestListener;
import com.netease.insightar.base.util.ArUtils;
import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.thread.BackgroundExecutor;
import com.netease.insightar.base.util.thread.ExecutorPools;
import com.netease.insightar.callback.AbsArInsightDataCallback;
import com.netease.insightar.callback.AbsArInsightDownloadAndDecompress;
import com.netease.insightar.callback.OnArInsightCheckDataUpdateCallback;
import com.netease.insightar.callback.OnArInsightCheckLocalDataStatusCallback;
import com.netease.insightar.callback.OnArInsightDeviceSupportCallback;
import com.netease.insightar.callback.OnArInsightNetworkDataObtainCallback;
import com.netease.insightar.core.data.http.model.ArCodeResponse;
import com.netease.insightar.core.db.DatabaseManager;
import com.netease.insightar.core.db.dao.StickerDao;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.ArDataManager;
import com.netease.insightar.core.engine.cloud.ArCodeInfo;
import com.netease.insightar.core.engine.cloud.ExtraInfo;
import com.netease.insightar.core.loader.BaseLoader;
import com.netease.insightar.core.loader.LoaderFactory;
import com.netease.insightar.core.loader.cloud.CloudRecoService;
import com.netease.insightar.core.loader.event.EventLoader;
import com.netease.insightar.core.loader.model.request.DeviceCheckParams;
import com.netease.insightar.core.loader.model.request.DeviceInfo2;
import com.netease.insightar.core.loader.model.request.EventInfoRequest;
import com.netease.insightar.core.loader.model.request.LbsCheckRequest;
import com.netease.insightar.core.loader.model.request.LbsConfigRequest;
import com.netease.insightar.core.loader.model.request.RequestBuilder;
import com.netease.insightar.core.loader.model.response.AlgoPackage;
import com.netease.insightar.core.loader.model.response.CloudRecoResult;
import com.netease.insightar.core.loader.model.response.DeviceSupportResult;
import com.netease.insightar.core.loader.model.response.EventInfo;
import com.netease.insightar.core.loader.model.response.LbsCheckResult;
import com.netease.insightar.core.loader.model.response.LbsConfig;
import com.netease.insightar.core.loader.model.response.ModelInfo;
import com.netease.insightar.core.loader.model.response.RecoPackage;
import com.netease.insightar.sdk.data.model.sticker.StickerBase;
import com.netease.insightar.sdk.data.model.sticker.StickerInfo;
import com.netease.insightar.core.loader.sticker.CacheClearCallback;
import com.netease.insightar.core.loader.sticker.StickerListCallback;
import com.netease.insightar.core.loader.sticker.StickerLoader;
import com.netease.insightar.core.loader.task.BaseTask;
import com.netease.insightar.core.loader.task.DeviceSupportTask;
import com.netease.insightar.core.loader.task.EventInfoTask;
import com.netease.insightar.core.loader.task.LbsCheckTask;
import com.netease.insightar.core.loader.task.LbsConfigTask;
import com.netease.insightar.entity.ArInsightDynamicModelResult;
import com.netease.insightar.entity.ArInsightEventResult;
import com.netease.insightar.entity.ArInsightLbsInfo;
import com.netease.insightar.entity.ArInsightRecoResult;
import com.netease.insightar.entity.ArShowData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import json.helper.util.JsonUtil;

/**
 * One instance holds all state shared between the fetch adapters and the getters: the DataCache,
 * the cached ARCode and extra info, and the recognition flag and counter. Most methods return at
 * once and report later through callbacks.
 */
public class InsightArDataManager {
    private static final String TAG = "InsightArDataManager";

    /**
     * Used both to create loaders and request builders and to resolve the root data directory in
     * getDataDir.
     */
    private final Context context;
    /**
     * Engine-side partner. recognizeImage takes camera frames from it and sends cloud results to
     * it. fetchModel and fetchModelResult ask it to run a script when a model name is not found.
     */
    private final ArDataManager listener;
    /**
     * Holds the last recognition package, the last event and the two listeners. The fetch adapters
     * write it and the public getters read it.
     */
    private DataCache cache;

    /**
     * All main-thread deliveries in this class (device check, deletions, LBS errors) are posted
     * through this handler.
     */
    private MainHandler handler;
    /**
     * Plain references with no synchronization. Whoever caches a value is expected to read it back
     * from the same thread.
     */
    private ArCodeInfo cachedArCodeInfo;
    private ExtraInfo cachedExtraInfo;
    private String logFile;
    private int previewWidth;
    private int previewHeight;
    // used to avoid concurrent recognition processes
    private volatile boolean processing = false;
    // retry counter
    private int retryCount = 0;

    /**
     * Handler bound to the main looper whatever thread builds the manager, so posted runnables
     * always run on the UI thread. It keeps the manager only through a weak reference.
     */
    private static class MainHandler extends Handler {
        private WeakReference<InsightArDataManager> managerRef;

        MainHandler(InsightArDataManager manager) {
            super(Looper.getMainLooper());
            managerRef = new WeakReference<>(manager);
        }
    }

    /**
     * The handler is created here, so handler.post is valid as soon as construction ends, on any
     * thread.
     */
    public InsightArDataManager(Context context, ArDataManager listener) {
        this.context = context;
        this.listener = listener;
        cache = new DataCache();
        handler = new MainHandler(this);
    }

    /**
     * Each public method asks for a loader at the point of use and sets its callbacks before
     * loading. Several callers cast the result: level 1 must give an EventLoader and level 2 a
     * StickerLoader, or the cast throws ClassCastException.
     */
    private BaseLoader getService(int level) {
        return LoaderFactory.create(context, level);
    }

    /**
     * Signs a request with the app key, secret and bundle id from ArConfig. The callers pass the
     * same timestamp here and to the task constructor, so both carry one time value.
     */
    private RequestBuilder createRequest(long time) {
        return RequestBuilder.create(context,
                time, ArConfig.getInstance().getAppKey(), ArConfig.getInstance().getAppSecret(),
                ArConfig.getInstance().getBundleId());
    }

    /**
     * Copies the sticker's fields into the public result type. Orientation values 3 and 4 map to
     * LANDSCAPE and every other value to PORTRAIT. For example, 4 gives LANDSCAPE and 1 or 0 gives
     * PORTRAIT.
     */
    private ArInsightEventResult toEventResult(StickerBase sticker, String eventId) {
        ArInsightEventResult result = new ArInsightEventResult();
        result.setEventId(sticker.getEventId());
        result.setEventSize(sticker.getEventSize());
        result.setUpdateTime(sticker.getUpdateTime());
        result.setLocalResourcePath(sticker.getLocalResourcePath());
        result.setEventName(sticker.getEventName());
        result.setUpToDate(sticker.isUpToDate());
        result.setEventCurVersion(sticker.getCurVersion());
        result.setEventFuncDescription(sticker.getFuncDescription());
        result.setEventImgUrl(sticker.getImgUrl());
        result.setCloudRecoImgUrl(sticker.getCloudRecoImgUrl());
        result.setEventOrientation(sticker.getOrientation() == 3
                || sticker.getOrientation() == 4 ? ArInsightEventResult.ScreenOrientation.LANDSCAPE : ArInsightEventResult.ScreenOrientation.PORTRAIT);
        return result;
    }

    /**
     * Only size and update time reach the public recognition result; the rest of the package stays
     * in DataCache.
     */
    private ArInsightRecoResult toRecoResult(RecoPackage recoData) {
        ArInsightRecoResult result = new ArInsightRecoResult();
        result.setSize(recoData.getSize());
        result.setUpdateTime(recoData.getUpdateTime());
        return result;
    }

    /**
     * Keeps list order one to one. An empty input gives an empty list, while a null input throws,
     * so callers check for null first.
     */
    private List<ArInsightEventResult> toEventResults(List<StickerBase> eventData) {
        List<ArInsightEventResult> results = new ArrayList<>();
        for (StickerBase data : eventData) {
            results.add(toEventResult(data, data.getEventId()));
        }
        return results;
    }

    /**
     * Builds root plus appId with a trailing separator. With root "/r" and appId "demo" this gives
     * "/r/demo/", so callers append an event id directly, as in "/r/demo/evt1".
     */
    private String getDataDir() {
        String appId = ArConfig.getInstance().getAppId();
        return FileUtils2.getRootDir(context) + File.separator + appId + File.separator;
    }

    /**
     * The path is resolved by DataCache against the current app's data directory, so it changes if
     * ArConfig's appId changes.
     */
    public String getShowDataPath(ArShowData showData) {
        return cache.getShowDataPath(showData, getDataDir());
    }

    /**
     * Drops the recognition package, the event and the cache listener, but leaves the model
     * listener set.
     */
    public void clearCache() {
        cache.setRecoData(null);
        cache.setEvent(null);
        cache.setCacheListener(null);
    }

    /**
     * Starts one cloud recognition of the current camera frame. The busy flag is cleared only when
     * the cloud returns no pid or an error. After a pid is reported the flag stays raised, so
     * later calls return at once until resetState or reset clears it.
     */
    public synchronized void recognizeImage(final int width, final int height) {
        Logger2.debug(TAG, "Return mServiceRetryCount: " + retryCount);

        if (processing) {
            return;
        }

        // The counter rises once per dispatched upload, so uploads run while it is 0 through 20.
        // After 21 uploads the next call reports a null result and stops.
        if (retryCount > 20) {
            Logger2.debug(TAG, "Reach to max count" + retryCount);
            listener.onCloudServiceResult((String) null);
            return;
        }

        final CloudRecoService dataHelper = new CloudRecoService(context);
        // Non-positive dimensions return before the busy flag or the counter are touched, so the
        // call has no lasting effect.
        if (width <= 0 || height <= 0) {
            return;
        }

        Logger2.debug(TAG, "Into mServiceRetryCount: " + retryCount);
        // The busy flag is raised here in the synchronized method body, before the worker is
        // scheduled, so a second call made before the worker runs returns early.
        processing = true;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "Start processing image");
                // A missing frame lowers the flag again so the next call can retry. The counter is
                // not incremented on this path.
                Image image = listener.getImage();
                if (image == null) {
                    processing = false;
                    return;
                }
                ByteBuffer srcBuffer = image.buffer;
                // rewind moves the position to 0 without changing the limit, so the whole frame up
                // to the limit is copied. For example, a limit of 1000 gives a 1000-byte array.
                srcBuffer.rewind();
                byte[] data = new byte[srcBuffer.remaining()];
                srcBuffer.get(data);
                Logger2.debug(TAG, "Processing image done");

                // Base64.DEFAULT wraps output lines. 1000 bytes become 1336 characters plus line
                // breaks. The frame is fully copied before the image is closed.
                String encoded = Base64.encodeToString(data, Base64.DEFAULT);
                image.close();
                Logger2.debug(TAG, "End Base64 encode String & start data uploading");
                // Success with a pid hands the pid string to the engine and leaves processing
                // raised. Success with no result and errors both lower the flag, so a later
                // recognizeImage call can try again.
                OnArInsightNetworkDataObtainCallback<CloudRecoResult> callback = new OnArInsightNetworkDataObtainCallback<CloudRecoResult>() {
                    @Override
                    public void onNetworkDataSucc(CloudRecoResult s) {
                        if (s == null) {
                            Logger2.debug(TAG, "NULL pid detected, start cloud service again");
                            processing = false;
                        } else {
                            Logger2.debug(TAG, "Pid detected, shut down service " + s.getPid());
                            listener.onCloudServiceResult(String.valueOf(s.getPid()));
                        }
                    }

                    @Override
                    public void onNetworkDataError(int code, String errMsg) {
                        Logger2.debug(TAG, "onNetworkDataError, start cloud service again " + code + " : " + errMsg);
                        processing = false;
                    }
                };

                // A fresh CloudRecoService is created per call, so callbacks set here belong to
                // this attempt alone.
                dataHelper.setCallbacks(callback, null, null);
                dataHelper.recognize(encoded, 0);

                // 记此次识别发生后成功和失败都要计算进重试值
                synchronized (InsightArDataManager.this) {
                    retryCount++;
                }
            }
        }, ExecutorPools.net);
    }

    /**
     * The local capability check runs first. If it fails, false is reported synchronously on the
     * caller's thread and no request is sent. A null callback returns without doing anything.
     */
    public void checkDeviceSupport(Context context, final OnArInsightDeviceSupportCallback callback) {
        if (callback == null) {
            return;
        }

        if (!ArUtils.isArSupported(context)) {
            callback.onIsDeviceArSupport(false);
        } else {
            // Check with server
            DeviceInfo2 deviceInfo = new DeviceInfo2(Build.BRAND, Build.DEVICE, Build.MODEL,
                    Build.VERSION.RELEASE, Build.DISPLAY);
            Logger2.debug(TAG, deviceInfo.toString());
            DeviceSupportTask deviceRequest = new DeviceSupportTask(deviceInfo, new DeviceCheckParams(), System.currentTimeMillis());
            deviceRequest.execute(new RequestListener() {
                // When the server can't be reached, the answer falls back to the local block list:
                // supported unless ArUtils marks the device blocked.
                @Override
                public void onError(BaseTask request, int errCode, final String errMsg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onIsDeviceArSupport(!ArUtils.isDeviceBlocked());
                        }
                    });
                }

                @Override
                public void onSuccess(BaseTask request, Object caller) {
                    final DeviceSupportResult data = (DeviceSupportResult) caller;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onIsDeviceArSupport(data.isSupported());
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the level-2 loader as a StickerLoader. Every download and unzip event is forwarded
     * unchanged to the caller's listener, which shadows the engine listener field inside this
     * method.
     */
    public void downloadAndDecompress(StickerInfo resource, AbsArInsightDownloadAndDecompress listener) {
        StickerLoader loader = (StickerLoader) getService(2);
        AbsArInsightDownloadAndDecompress absListener = new AbsArInsightDownloadAndDecompress() {
            @Override
            public void onDownloadError(String resid, int errCode, String errMsg) {
                listener.onDownloadError(resid, errCode, errMsg);
            }

            @Override
            public void onDownloadPause(String resid) {
                listener.onDownloadPause(resid);
            }

            @Override
            public void onDownloadProgress(String resid, int progress) {
                listener.onDownloadProgress(resid, progress);
            }

            @Override
            public void onDownloadResume(String resid) {
                listener.onDownloadResume(resid);
            }

            @Override
            public void onDownloadStart(String resid) {
                listener.onDownloadStart(resid);
            }

            @Override
            public void onDownloadSucc(String resid) {
                listener.onDownloadSucc(resid);
            }

            @Override
            public void unZipEnd(String resid, String err) {
                listener.unZipEnd(resid, err);
            }

            @Override
            public void unZipStart(String resid) {
                listener.unZipStart(resid);
            }
        };

        // The adapter is still held by the local variable when get() is called, so the loader
        // receives the adapter itself in both callback slots.
        WeakReference<AbsArInsightDownloadAndDecompress> weakReference = new WeakReference<>(absListener);
        loader.setCallbacks(null, weakReference.get(), weakReference.get());
        loader.download(resource);
    }

    /**
     * The ArConfig cache is cleared at once on the caller's thread. Database wipes and file
     * deletion follow on the db pool, so they finish after this method returns.
     */
    public void clearAllData(final CacheClearCallback callback) {
        ArConfig.getInstance().clearCache();
        WeakReference<CacheClearCallback> callbackWeakReference = new WeakReference<>(callback);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Delete database records and downloaded data
                DatabaseManager.getInstance().clearTables();
                DatabaseManager.getInstance().resetTables();
                FileUtils2.delete(getDataDir());
                // The callback is held weakly across the background hop. If the caller no longer
                // references it, no completion is delivered. When delivered, the value is always
                // true.
                final CacheClearCallback cb = callbackWeakReference.get();
                if (cb != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onCleared(true);
                        }
                    });
                }
            }
        }, ExecutorPools.db);
    }

    /**
     * The StickerListCallback is cast raw to OnArInsightNetworkDataObtainCallback, so the listener
     * must implement that interface too or a ClassCastException is thrown.
     */
    public void loadLocalData(StickerListCallback listener) {
        BaseLoader localStickerFetcher = getService(5);
        WeakReference<StickerListCallback> weakReference = new WeakReference<>(listener);
        localStickerFetcher.setCallbacks((OnArInsightNetworkDataObtainCallback) weakReference.get(), null, null);
        localStickerFetcher.load();
    }

    /**
     * Lists the stickers offered only in the InsightAR app (the sticker screen's "more" panel).
     */
    public void fetchNetworkStickers(com.netease.insightar.sdk.data.callback.StickerListCallback callback) {
        // The callback goes to the loader as is, with no adapter, caching or thread change.
        BaseLoader networkStickerFetcher = getService(10);
        networkStickerFetcher.setCallbacks(callback, null, null);
        networkStickerFetcher.load();
    }

    /**
     * The cache listener and the model listener live in DataCache, so getRecoCache and
     * getModelCache return what is set here.
     */
    public void setCacheListener(CacheListener listener) {
        cache.setCacheListener(listener);
    }

    public void setModelListener(ModelListener listener) {
        cache.setModelListener(listener);
    }

    /**
     * On success the package is cached (even when null) before the listener hears of it. On error
     * the cached package is cleared after the listener is told.
     */
    public void fetchRecoData(final AbsArInsightDataCallback<ArInsightRecoResult> listener) {
        BaseLoader recoServiceData = getService(3);
        AbsArInsightDataCallback<RecoPackage> absListener = new AbsArInsightDataCallback<RecoPackage>() {
            private RecoPackage tmpRecoData;

            @Override
            public void onNetworkDataSucc(RecoPackage s) {
                cache.setRecoData(s);
                listener.onNetworkDataSucc(s == null ? null : toRecoResult(s));
                // The gate opens only after the listener returns. Download and unzip events are
                // dropped until a non-null package has been reported.
                tmpRecoData = s;
            }

            @Override
            public void onDownloadError(String fileName, int stateCode, String errMsg) {
                // Every download or unzip event below uses the same gate: with no package yet, the
                // event is discarded instead of being forwarded.
                if (tmpRecoData == null) {
                    return;
                }
                listener.onDownloadError(fileName, stateCode, errMsg);
            }

            @Override
            public void onDownloadPause(String fileName) {
                if (tmpRecoData == null) {
                    return;
                }
                listener.onDownloadPause(fileName);
            }

            @Override
            public void onDownloadProgress(String fileName, int progress) {
                if (tmpRecoData == null) {
                    return;
                }
                listener.onDownloadProgress(fileName, progress);
            }

            @Override
            public void onDownloadResume(String fileName) {
                if (tmpRecoData == null) {
                    return;
                }
                listener.onDownloadResume(fileName);
            }

            @Override
            public void onDownloadStart(String fileName) {
                if (tmpRecoData == null) {
                    return;
                }
                listener.onDownloadStart(fileName);
            }

            @Override
            public void onDownloadSucc(String fileName) {
                if (tmpRecoData == null) {
                    return;
                }
                listener.onDownloadSucc(fileName);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                listener.onNetworkDataError(stateCode, errMsg);
                cache.setRecoData(null);
            }

            @Override
            public void unZipEnd(String fileName, String filePath) {
                if (tmpRecoData == null) {
                    return;
                }
                listener.unZipEnd(fileName, filePath);
            }

            @Override
            public void unZipStart(String fileName) {
                if (tmpRecoData == null) {
                    return;
                }
                listener.unZipStart(fileName);
            }
        };
        // One adapter fills all three callback slots, so data, download and unzip events all pass
        // through the same gate.
        WeakReference<AbsArInsightDataCallback<RecoPackage>> weakReference = new WeakReference<>(absListener);
        recoServiceData.setCallbacks(weakReference.get(), weakReference.get(),
                weakReference.get());
        recoServiceData.load();
    }

    /**
     * Uses its own CloudRecoService rather than a factory loader; the status answer comes entirely
     * from that helper.
     */
    public void checkLocalDataStatus(OnArInsightCheckLocalDataStatusCallback callback) {
        CloudRecoService dataServiceHelper = new CloudRecoService(context);
        WeakReference<OnArInsightCheckLocalDataStatusCallback> weakReference =
                new WeakReference<>(callback);
        dataServiceHelper.checkLocalDataStatus(weakReference.get());
    }

    /**
     * Converts each StickerBase into a public event result in the same order. A null list is
     * passed on as null, and an empty list gives an empty result.
     */
    public void fetchEventList(final OnArInsightNetworkDataObtainCallback<List<ArInsightEventResult>> callback) {
        BaseLoader fetchStickerListService = getService(4);

        OnArInsightNetworkDataObtainCallback<List<StickerBase>> listener = new OnArInsightNetworkDataObtainCallback<List<StickerBase>>() {
            @Override
            public void onNetworkDataSucc(List<StickerBase> s) {
                if (s == null) {
                    callback.onNetworkDataSucc(null);
                    return;
                }

                List<ArInsightEventResult> result = toEventResults(s);
                callback.onNetworkDataSucc(result);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                callback.onNetworkDataError(stateCode, errMsg);
            }
        };
        WeakReference<OnArInsightNetworkDataObtainCallback<List<StickerBase>>> weakReference =
                new WeakReference<>(listener);
        fetchStickerListService.setCallbacks(weakReference.get(), null, null);
        fetchStickerListService.load();
    }

    /**
     * The event id and model name from the result select the download. The same listener gets both
     * download and decompression events.
     */
    public void downloadModel(ArInsightDynamicModelResult model, AbsArInsightDownloadAndDecompress listener) {
        EventLoader downloadModelService = (EventLoader) getService(1);
        WeakReference<AbsArInsightDownloadAndDecompress> weakReference = new WeakReference<>(listener);
        downloadModelService.setCallbacks(null, weakReference.get(), weakReference.get());
        downloadModelService.downloadModel(model.getEventID(), model.getModelName());
    }

    /**
     * Pauses whatever AiDownloadManager is tracking under this id. No loader or callback is
     * involved.
     */
    public void pauseDownload2(String eventId) {
        AiDownloadManager.getImpl().pauseDownload(eventId);
    }

    /**
     * Runs on the db pool. The event record is removed through EventLoader, then the event's
     * directory under getDataDir. The callback always receives true once both steps have run.
     */
    public void deleteEventData(final String eventId, final CacheClearCallback callback) {
        WeakReference<CacheClearCallback> clearCallbackWeakReference = new WeakReference<>(callback);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                EventLoader deleteService = new EventLoader(context);
                deleteService.delete(eventId);
                FileUtils2.delete(getDataDir() + eventId);
                final CacheClearCallback cb = clearCallbackWeakReference.get();
                if (cb != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onCleared(true);
                        }
                    });
                }
            }
        }, ExecutorPools.db);
    }

    /**
     * Unlike fetchRecoData, the package array is stored before the listener is called. A non-null
     * array, even an empty one, opens the gate for download and unzip events.
     */
    public void fetchModelList(String eventId, final AbsArInsightDataCallback<AlgoPackage[]> listener) {
        BaseLoader modelService = getService(9);
        AbsArInsightDataCallback<AlgoPackage[]> absListener = new AbsArInsightDataCallback<AlgoPackage[]>() {
            private AlgoPackage[] tmp;

            @Override
            public void onNetworkDataSucc(AlgoPackage[] algoPackages) {
                // Storing first means events arriving while the listener runs already pass the
                // gate.
                tmp = algoPackages;
                listener.onNetworkDataSucc(algoPackages);
            }

            @Override
            public void onDownloadError(String fileName, int stateCode, String errMsg) {
                if (tmp == null) {
                    return;
                }
                listener.onDownloadError(fileName, stateCode, errMsg);
            }

            @Override
            public void onDownloadPause(String fileName) {
                if (tmp == null) {
                    return;
                }
                listener.onDownloadPause(fileName);
            }

            @Override
            public void onDownloadProgress(String fileName, int progress) {
                if (tmp == null) {
                    return;
                }
                listener.onDownloadProgress(fileName, progress);
            }

            @Override
            public void onDownloadResume(String fileName) {
                if (tmp == null) {
                    return;
                }
                listener.onDownloadResume(fileName);
            }

            @Override
            public void onDownloadStart(String fileName) {
                if (tmp == null) {
                    return;
                }
                listener.onDownloadStart(fileName);
            }

            @Override
            public void onDownloadSucc(String fileName) {
                if (tmp == null) {
                    return;
                }
                listener.onDownloadSucc(fileName);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                listener.onNetworkDataError(stateCode, errMsg);
            }

            @Override
            public void unZipEnd(String fileName, String filePath) {
                if (tmp == null) {
                    return;
                }
                listener.unZipEnd(fileName, filePath);
            }

            @Override
            public void unZipStart(String fileName) {
                if (tmp == null) {
                    return;
                }
                listener.unZipStart(fileName);
            }
        };
        WeakReference<AbsArInsightDataCallback<AlgoPackage[]>> weakReference = new WeakReference<>(absListener);
        modelService.setCallbacks(weakReference.get(), weakReference.get(),
                weakReference.get());
        modelService.load(eventId);
    }

    /**
     * Only progress matters here: the loader's data success and error are swallowed. Download and
     * unzip events are forwarded without any gate.
     */
    public void downloadEvent(String eventId, final AbsArInsightDownloadAndDecompress listener) {
        BaseLoader stickerFetcher = getService(1);
        AbsArInsightDataCallback<StickerBase> absListener = new AbsArInsightDataCallback<StickerBase>() {

            @Override
            public void onNetworkDataSucc(StickerBase s) {
                // Nothing happens
            }

            @Override
            public void onDownloadError(String fileName, int stateCode, String errMsg) {
                listener.onDownloadError(fileName, stateCode, errMsg);
            }

            @Override
            public void onDownloadPause(String fileName) {
                listener.onDownloadPause(fileName);
            }

            @Override
            public void onDownloadProgress(String fileName, int progress) {
                listener.onDownloadProgress(fileName, progress);
            }

            @Override
            public void onDownloadResume(String fileName) {
                listener.onDownloadResume(fileName);
            }

            @Override
            public void onDownloadStart(String fileName) {
                listener.onDownloadStart(fileName);
            }

            @Override
            public void onDownloadSucc(String fileName) {
                listener.onDownloadSucc(fileName);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                // Nothing happens
            }

            @Override
            public void unZipEnd(String fileName, String filePath) {
                listener.unZipEnd(fileName, filePath);
            }

            @Override
            public void unZipStart(String fileName) {
                listener.unZipStart(fileName);
            }
        };
        WeakReference<AbsArInsightDataCallback<StickerBase>> weakReference = new WeakReference<>(absListener);
        stickerFetcher.setCallbacks(weakReference.get(), weakReference.get(), weakReference.get());
        stickerFetcher.load(eventId);
    }

    /**
     * Delegates the status check to the EventLoader for this event; no caching or thread change
     * happens here.
     */
    public void checkEventStatus(String eventId, OnArInsightCheckLocalDataStatusCallback listener) {
        EventLoader downloadService = (EventLoader) getService(1);
        WeakReference<OnArInsightCheckLocalDataStatusCallback> weakReference =
                new WeakReference<>(listener);
        downloadService.checkEventStatus(eventId, weakReference.get());
    }

    /**
     * The shared event cache is written before the callback runs, so the callback can already read
     * getEventCache. An error clears that cache after the callback.
     */
    public void fetchEvent(String eventId, final OnArInsightNetworkDataObtainCallback<ArInsightEventResult> callback) {
        BaseLoader stickerFetcher = getService(1);

        OnArInsightNetworkDataObtainCallback<StickerBase> listener = new OnArInsightNetworkDataObtainCallback<StickerBase>() {
            @Override
            public void onNetworkDataSucc(StickerBase s) {
                cache.setEvent(s);
                callback.onNetworkDataSucc(null == s ? null : toEventResult(s, eventId));
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                callback.onNetworkDataError(stateCode, errMsg);
                cache.setEvent(null);
            }
        };
        WeakReference<OnArInsightNetworkDataObtainCallback<StickerBase>> weakReference =
                new WeakReference<>(listener);
        stickerFetcher.setCallbacks(weakReference.get(), null, null);
        stickerFetcher.load(eventId);
    }

    /**
     * removeModel returns a pair of two paths. Both are deleted from disk when the pair is
     * non-null. A null pair skips deletion, but the callback still reports true.
     */
    public void deleteModelData(final String eventId, final String modelName, final CacheClearCallback callback) {
        WeakReference<CacheClearCallback> clearCallbackWeakReference = new WeakReference<>(callback);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                EventLoader deleteService = new EventLoader(context);
                Pair modelPath = deleteService.removeModel(eventId, modelName);
                if (modelPath != null) {
                    FileUtils2.delete((String) modelPath.first);
                    FileUtils2.delete((String) modelPath.second);
                }
                final CacheClearCallback cb = clearCallbackWeakReference.get();
                if (cb != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onCleared(true);
                        }
                    });
                }
            }
        }, ExecutorPools.db);
    }

    /**
     * Reports model metadata first, then downloads the model if needed, with events filtered to
     * this model name. Download start is the only event passed on without the name check.
     */
    public void fetchModel(String eventId, final String modelName, final AbsArInsightDataCallback<ArInsightDynamicModelResult> callback) {
        EventLoader fetchStickerService = (EventLoader) getService(1);
        AbsArInsightDownloadAndDecompress callbackProxy = new AbsArInsightDownloadAndDecompress() {
            @Override
            public void onDownloadStart(String fileName) {
                callback.onDownloadStart(fileName);
            }

            // The loader may report several files. Only events whose file name equals the
            // requested model name reach the caller.
            @Override
            public void onDownloadError(String fileName, int stateCode, String errMsg) {
                if (!modelName.equals(fileName)) {
                    return;
                }
                callback.onDownloadError(fileName, stateCode, errMsg);
            }

            @Override
            public void onDownloadPause(String fileName) {
                if (!modelName.equals(fileName)) {
                    return;
                }
                callback.onDownloadPause(fileName);
            }

            @Override
            public void onDownloadProgress(String fileName, int progress) {
                if (!modelName.equals(fileName)) {
                    return;
                }
                callback.onDownloadProgress(fileName, progress);
            }

            @Override
            public void onDownloadResume(String fileName) {
                if (!modelName.equals(fileName)) {
                    return;
                }
                callback.onDownloadResume(fileName);
            }

            @Override
            public void onDownloadSucc(String fileName) {
                if (!modelName.equals(fileName)) {
                    return;
                }
                callback.onDownloadSucc(fileName);
            }

            @Override
            public void unZipEnd(String fileName, String filePath) {
                if (!modelName.equals(fileName)) {
                    return;
                }
                callback.unZipEnd(fileName, filePath);
            }

            @Override
            public void unZipStart(String fileName) {
                if (!modelName.equals(fileName)) {
                    return;
                }
                callback.unZipStart(fileName);
            }
        };

        OnArInsightNetworkDataObtainCallback<StickerBase> listener = new OnArInsightNetworkDataObtainCallback<StickerBase>() {
            @Override
            public void onNetworkDataSucc(StickerBase sticker) {
                // The first model whose name matches wins. The result is reported before any
                // download starts, so the caller sees metadata before progress.
                if (sticker != null) {
                    List<ModelInfo> modelList = sticker.getModels();
                    if (modelList != null && !modelList.isEmpty()) {
                        for (ModelInfo model : modelList) {
                            if (model.getName().equals(modelName)) {
                                ArInsightDynamicModelResult result = new ArInsightDynamicModelResult();
                                result.setEventID(sticker.getEventId());
                                result.setModelID(model.getModelId());
                                result.setModelSize(model.getSize());
                                result.setModelName(modelName);
                                result.setUpdateTime(model.getUpdateTime());
                                result.setLocalModelPath(model.getLocalPath());
                                callback.onNetworkDataSucc(result);
                                // 下载
                                if (!model.isDownloaded() || !FileUtils2.exists(model.getLocalPath())) {
                                    downloadModel(result, callbackProxy);
                                }
                                return;
                            }
                        }
                        // A non-empty list with no matching name makes the engine run g_LoadModel
                        // with the name quoted. For "cat" that is g_LoadModel("cat"). Then null is
                        // reported. A null sticker or empty list reports null without the script.
                        InsightArDataManager.this.listener.executeScriptWithFlag("g_LoadModel(\"" + modelName + "\")", false);
                    }
                }
                callback.onNetworkDataSucc(null);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                callback.onNetworkDataError(stateCode, errMsg);
            }
        };

        WeakReference<OnArInsightNetworkDataObtainCallback<StickerBase>> weakReference =
                new WeakReference<>(listener);
        fetchStickerService.setCallbacks(weakReference.get(), null, null);
        fetchStickerService.loadModels(eventId);
    }

    /**
     * Builds an EventLoader directly rather than through the factory. Every failure path (no
     * sticker, no models, no match, network error) reports false, so false means either no update
     * or no answer.
     */
    public void checkModelUpdate(String eventId, final String modelName, final OnArInsightCheckDataUpdateCallback callback) {
        EventLoader checkDataService = new EventLoader(context);
        final OnArInsightNetworkDataObtainCallback<StickerBase> listener = new OnArInsightNetworkDataObtainCallback<StickerBase>() {
            @Override
            public void onNetworkDataSucc(StickerBase s) {
                if (s == null) {
                    callback.onResult(false);
                    return;
                }
                List<ModelInfo> modelList = s.getModels();
                if (modelList == null || modelList.isEmpty()) {
                    callback.onResult(false);
                    return;
                }
                for (ModelInfo model : modelList) {
                    if (model.getName().equals(modelName)) {
                        callback.onResult(model.hasUpdate());
                        return;
                    }
                }
                callback.onResult(false);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                callback.onResult(false);
            }
        };
        WeakReference<OnArInsightNetworkDataObtainCallback<StickerBase>> weakReference =
                new WeakReference<>(listener);
        checkDataService.setCallbacks(weakReference.get(), null, null);
        checkDataService.checkUpdate(eventId);
    }

    /**
     * Status for one model of an event comes entirely from the level-1 EventLoader.
     */
    public void checkModelStatus(String eventId, String modelName, OnArInsightCheckLocalDataStatusCallback callback) {
        EventLoader decompressService = (EventLoader) getService(1);
        WeakReference<OnArInsightCheckLocalDataStatusCallback> weakReference =
                new WeakReference<>(callback);
        decompressService.checkModelStatus(eventId, modelName, weakReference.get());
    }

    /**
     * Same lookup as fetchModel, including the script call when no name matches, but it never
     * starts a download. The caller gets only metadata or null.
     */
    public void fetchModelResult(String eventId, final String modelName, final OnArInsightNetworkDataObtainCallback<ArInsightDynamicModelResult> callback) {
        EventLoader fetchStickerService = (EventLoader) getService(1);

        OnArInsightNetworkDataObtainCallback<StickerBase> listener = new OnArInsightNetworkDataObtainCallback<StickerBase>() {
            @Override
            public void onNetworkDataSucc(StickerBase sticker) {
                if (sticker != null) {
                    List<ModelInfo> modelList = sticker.getModels();
                    if (modelList != null && !modelList.isEmpty()) {
                        for (ModelInfo model : modelList) {
                            if (model.getName().equals(modelName)) {
                                ArInsightDynamicModelResult result = new ArInsightDynamicModelResult();
                                result.setEventID(sticker.getEventId());
                                result.setModelID(model.getModelId());
                                result.setModelSize(model.getSize());
                                result.setModelName(modelName);
                                result.setUpdateTime(model.getUpdateTime());
                                result.setLocalModelPath(model.getLocalPath());
                                callback.onNetworkDataSucc(result);
                                return;
                            }
                        }
                        InsightArDataManager.this.listener.executeScriptWithFlag("g_LoadModel(\"" + modelName + "\")", false);
                    }
                }
                callback.onNetworkDataSucc(null);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                callback.onNetworkDataError(stateCode, errMsg);
            }
        };
        WeakReference<OnArInsightNetworkDataObtainCallback<StickerBase>> weakReference =
                new WeakReference<>(listener);
        fetchStickerService.setCallbacks(weakReference.get(), null, null);
        fetchStickerService.loadModels(eventId);
    }

    /**
     * Checks the user's location first and fetches the event only when the server says it is in
     * range. A null callback returns at once, while a null info throws.
     */
    public void fetchEventWithLbs(final String eventId, String appId, ArInsightLbsInfo info,
                                  final AbsArInsightDataCallback<ArInsightEventResult> callback) {
        if (callback == null) {
            return;
        }

        long curTime = System.currentTimeMillis();
        RequestBuilder request = createRequest(curTime);
        LbsCheckRequest requestData = new LbsCheckRequest(appId, eventId, info.getLongitude(), info.getLatitude(),
                info.getCoordinateType(), 1);
        LbsCheckTask lbsCheckTask = new LbsCheckTask(request, requestData, curTime, true);
        // Request errors are posted to the main thread before reaching the callback.
        lbsCheckTask.execute(new RequestListener() {
            @Override
            public void onError(BaseTask task, final int errCode, final String errMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNetworkDataError(errCode, errMsg);
                    }
                });
            }

            @Override
            public void onSuccess(BaseTask task, Object caller) {
                // In range, fetchEventData runs on whatever thread delivered this success, with
                // the same callback. Out of range, error code -400 with a fixed message is posted
                // to the main thread.
                if (((LbsCheckResult) caller).isInRange()) {
                    fetchEventData(eventId, callback);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNetworkDataError(-400,
                                    "\u60a8\u5f53\u524d\u6240\u5904\u4f4d\u7f6e\u4e0d\u5728\u672c\u6b21\u6d3b\u52a8\u7684\u6307\u5b9a\u533a\u57df\u3002");
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike fetchEventWithLbs, results and errors go straight to the callback on whichever thread
     * the task delivers them, with no main-thread post.
     */
    public void fetchLbsData(String bundleId, String appName,
                             String version, final OnArInsightNetworkDataObtainCallback<LbsConfig> callback) {
        if (callback == null) {
            return;
        }

        long curTime = System.currentTimeMillis();
        RequestBuilder request = createRequest(curTime);
        LbsConfigRequest requestData = new LbsConfigRequest(bundleId, appName, version);
        LbsConfigTask commonHandler = new LbsConfigTask(request, requestData, curTime, true);
        commonHandler.execute(new RequestListener() {
            @Override
            public void onError(BaseTask request, int errCode, String errMsg) {
                callback.onNetworkDataError(errCode, errMsg);
            }

            @Override
            public void onSuccess(BaseTask request, Object caller) {
                callback.onNetworkDataSucc((LbsConfig) caller);
            }
        });
    }

    /**
     * The DAO is taken on the caller's thread; the query and update run on the db pool. A missing
     * record, a null DAO or an unchanged flag leaves the database untouched.
     */
    public void setEventEnabled(final String eventId, final boolean isEnable) {
        final StickerDao database = DatabaseManager.getInstance().getStickerDao();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    return;
                }
                // Records are keyed by event id and the current appId, so the same id under
                // another app is a separate record.
                StickerInfo info = (StickerInfo) database.query(eventId, ArConfig.getInstance().getAppId());
                if (info != null && info.isEnabled() != isEnable) {
                    info.setEnabled(isEnable);
                    database.update(info, ArConfig.getInstance().getAppId());
                }
            }
        }, ExecutorPools.db);
    }

    /**
     * The loader level follows the flag: false selects level 6 and true selects level 7. The
     * adapter's own field named cache shadows the manager's DataCache, so the outer one is reached
     * through the qualified name.
     */
    public void fetchEventWithState(String eventId, boolean onlyUpdateTime,
                                    final AbsArInsightDataCallback<ArInsightEventResult> callback) {
        BaseLoader stickerDownloadService = getService(!onlyUpdateTime ? 6 : 7);
        AbsArInsightDataCallback<StickerBase> absListener = new AbsArInsightDataCallback<StickerBase>() {
            private StickerBase cache;

            @Override
            public void onNetworkDataSucc(StickerBase s) {
                // The shared event cache is updated before the callback, while the local gate is
                // set only after it returns. Download events during the callback are therefore
                // still dropped.
                InsightArDataManager.this.cache.setEvent(s);
                callback.onNetworkDataSucc(s == null ? null : toEventResult(s, eventId));
                cache = s;
            }

            // With no event reported yet, each download and unzip event below is discarded.
            @Override
            public void onDownloadError(String fileName, int stateCode, String errMsg) {
                if (cache == null) {
                    return;
                }
                callback.onDownloadError(fileName, stateCode, errMsg);
            }

            @Override
            public void onDownloadPause(String fileName) {
                if (cache == null) {
                    return;
                }
                callback.onDownloadPause(fileName);
            }

            @Override
            public void onDownloadProgress(String fileName, int progress) {
                if (cache == null) {
                    return;
                }
                callback.onDownloadProgress(fileName, progress);
            }

            @Override
            public void onDownloadResume(String fileName) {
                if (cache == null) {
                    return;
                }
                callback.onDownloadResume(fileName);
            }

            @Override
            public void onDownloadStart(String fileName) {
                if (cache == null) {
                    return;
                }
                callback.onDownloadStart(fileName);
            }

            @Override
            public void onDownloadSucc(String fileName) {
                if (cache == null) {
                    return;
                }
                callback.onDownloadSucc(fileName);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                callback.onNetworkDataError(stateCode, errMsg);
            }

            @Override
            public void unZipEnd(String fileName, String filePath) {
                if (cache == null) {
                    return;
                }
                callback.unZipEnd(fileName, filePath);
            }

            @Override
            public void unZipStart(String fileName) {
                if (cache == null) {
                    return;
                }
                callback.unZipStart(fileName);
            }
        };
        WeakReference<AbsArInsightDataCallback<StickerBase>> weakReference = new WeakReference<>(absListener);
        stickerDownloadService.setCallbacks(weakReference.get(), weakReference.get(), weakReference.get());
        stickerDownloadService.load(eventId);
    }

    /**
     * A direct network request rather than a loader. The callbacks run on the task's delivery
     * thread. A null callback returns without sending anything.
     */
    public void fetchEventInfo(String eventId, boolean onlyUpdateTime,
                               final OnArInsightNetworkDataObtainCallback<EventInfo> callback) {
        if (callback == null) {
            return;
        }

        EventInfoRequest requestData = new EventInfoRequest(onlyUpdateTime, eventId);
        long curTime = System.currentTimeMillis();
        RequestBuilder request = createRequest(curTime);
        EventInfoTask commonHandler = new EventInfoTask(request, requestData, curTime, true);
        commonHandler.execute(new RequestListener() {
            @Override
            public void onError(BaseTask request, int errCode, final String errMsg) {
                callback.onNetworkDataError(errCode, errMsg);
            }

            @Override
            public void onSuccess(BaseTask request, Object caller) {
                final EventInfo callerData = (EventInfo) caller;
                callback.onNetworkDataSucc(callerData);
            }
        });
    }

    /**
     * Same effect as resetState: the retry counter and busy flag are both cleared.
     */
    public void reset() {
        resetState();
    }

    /**
     * The list from the level-2 loader is kept so that later events can be tied to it. A null or
     * empty list keeps every download and unzip event from the caller.
     */
    public void fetchDownloadedEvents(final AbsArInsightDataCallback<List<StickerInfo>> callback) {
        BaseLoader stickerDownloadService = getService(2);
        AbsArInsightDataCallback<List<StickerInfo>> listener = new AbsArInsightDataCallback<List<StickerInfo>>() {

            private List<StickerInfo> tmp;

            @Override
            public void onNetworkDataSucc(List<StickerInfo> s) {
                callback.onNetworkDataSucc(s);
                // The same list object given to the caller is stored here, so changes made in
                // unZipEnd are visible through the caller's reference.
                tmp = s;
            }

            @Override
            public void onDownloadError(String resid, int errCode, String errMsg) {
                if (tmp == null || tmp.isEmpty()) {
                    return;
                }
                callback.onDownloadError(resid, errCode, errMsg);
            }

            @Override
            public void onDownloadPause(String resid) {
                if (tmp == null || tmp.isEmpty()) {
                    return;
                }
                callback.onDownloadPause(resid);
            }

            @Override
            public void onDownloadProgress(String resid, int progress) {
                if (tmp == null || tmp.isEmpty()) {
                    return;
                }
                callback.onDownloadProgress(resid, progress);
            }

            @Override
            public void onDownloadResume(String resid) {
                if (tmp == null || tmp.isEmpty()) {
                    return;
                }
                callback.onDownloadResume(resid);
            }

            @Override
            public void onDownloadStart(String resid) {
                if (tmp == null || tmp.isEmpty()) {
                    return;
                }
                callback.onDownloadStart(resid);
            }

            @Override
            public void onDownloadSucc(String resid) {
                if (tmp == null || tmp.isEmpty()) {
                    return;
                }
                callback.onDownloadSucc(resid);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                callback.onNetworkDataError(stateCode, errMsg);
            }

            @Override
            public void unZipEnd(String resid, String errmsg) {
                if (tmp == null || tmp.isEmpty()) {
                    return;
                }
                // Every entry whose event id equals the finished resource gets the second argument
                // as its local resource path, before the caller is notified.
                for (StickerBase sticker : tmp) {
                    if (sticker.getEventId().equals(resid)) {
                        sticker.setLocalResourcePath(errmsg);
                    }
                }
                callback.unZipEnd(resid, errmsg);
            }

            @Override
            public void unZipStart(String resid) {
                if (tmp == null || tmp.isEmpty()) {
                    return;
                }
                callback.unZipStart(resid);
            }
        };

        WeakReference<AbsArInsightDataCallback<List<StickerInfo>>> weakReference =
                new WeakReference<>(listener);
        stickerDownloadService.setCallbacks(weakReference.get(), weakReference.get(),
                weakReference.get());
        stickerDownloadService.load();
    }

    /**
     * Same loader level as fetchRecoData, but DataCache is left alone and no download or unzip
     * callbacks are installed, so only the package metadata arrives.
     */
    public void fetchRecoResult(OnArInsightNetworkDataObtainCallback<ArInsightRecoResult> listener) {
        BaseLoader recoDataService = getService(3);
        OnArInsightNetworkDataObtainCallback<RecoPackage> absListener = new OnArInsightNetworkDataObtainCallback<RecoPackage>() {
            @Override
            public void onNetworkDataSucc(RecoPackage s) {
                listener.onNetworkDataSucc(s == null ? null : toRecoResult(s));
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                listener.onNetworkDataError(stateCode, errMsg);
            }
        };
        WeakReference<OnArInsightNetworkDataObtainCallback<RecoPackage>> weakReference = new WeakReference<>(absListener);
        recoDataService.setCallbacks(weakReference.get(), null, null);
        recoDataService.load();
    }

    /**
     * Like deleteEventData but removes the record through StickerLoader. The directory getDataDir
     * plus eventId is deleted afterwards, and true is reported if the callback is still reachable.
     */
    public void deleteDataFile(final String eventId, final CacheClearCallback callback) {
        WeakReference<CacheClearCallback> clearCallbackWeakReference = new WeakReference<>(callback);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                StickerLoader service =
                        new StickerLoader(context);
                service.delete(eventId);
                FileUtils2.delete(getDataDir() + eventId);
                final CacheClearCallback cb = clearCallbackWeakReference.get();
                if (cb != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onCleared(true);
                        }
                    });
                }
            }
        }, ExecutorPools.db);
    }

    /**
     * The base event fetch: the result is cached, its scene config applied, and download progress
     * gated until an event has been reported. fetchEventWithLbs uses it after a passed location
     * check.
     */
    public void fetchEventData(String eventId, final AbsArInsightDataCallback<ArInsightEventResult> listener) {
        BaseLoader stickerFetcher = getService(1);
        AbsArInsightDataCallback<StickerBase> absListener = new AbsArInsightDataCallback<StickerBase>() {

            private StickerBase cache;

            @Override
            public void onNetworkDataSucc(StickerBase s) {
                // The shared cache is written even for null. The scene config is pushed into
                // ArConfig only for a real event, so a null result leaves the previous config in
                // place.
                InsightArDataManager.this.cache.setEvent(s);
                if (null != s) {
                    ArConfig.getInstance().setSceneConfig(s.getSceneConfig());
                }
                // Here the gate is set before the listener runs, so events during the callback
                // pass. Unlike fetchEvent, an error leaves the shared cache as it was.
                cache = s;
                listener.onNetworkDataSucc(s == null ? null : toEventResult(s, eventId));
            }

            @Override
            public void onDownloadError(String fileName, int stateCode, String errMsg) {
                if (cache == null) {
                    return;
                }
                listener.onDownloadError(fileName, stateCode, errMsg);
            }

            @Override
            public void onDownloadPause(String fileName) {
                if (cache == null) {
                    return;
                }
                listener.onDownloadPause(fileName);
            }

            @Override
            public void onDownloadProgress(String fileName, int progress) {
                if (cache == null) {
                    return;
                }
                listener.onDownloadProgress(fileName, progress);
            }

            @Override
            public void onDownloadResume(String fileName) {
                if (cache == null) {
                    return;
                }
                listener.onDownloadResume(fileName);
            }

            @Override
            public void onDownloadStart(String fileName) {
                if (cache == null) {
                    return;
                }
                listener.onDownloadStart(fileName);
            }

            @Override
            public void onDownloadSucc(String fileName) {
                if (cache == null) {
                    return;
                }
                listener.onDownloadSucc(fileName);
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                listener.onNetworkDataError(stateCode, errMsg);
            }

            @Override
            public void unZipEnd(String fileName, String filePath) {
                if (cache == null) {
                    return;
                }
                listener.unZipEnd(fileName, filePath);
            }

            @Override
            public void unZipStart(String fileName) {
                if (cache == null) {
                    return;
                }
                listener.unZipStart(fileName);
            }
        };
        WeakReference<AbsArInsightDataCallback<StickerBase>> weakReference = new WeakReference<>(absListener);
        stickerFetcher.setCallbacks(weakReference.get(), weakReference.get(), weakReference.get());
        stickerFetcher.load(eventId);
    }

    /**
     * The loader is chosen the same way as in fetchEventWithState: 6 for full data and 7 when only
     * the update time is wanted. Only data callbacks are installed. Errors clear the cached event
     * after notifying.
     */
    public void fetchEventStatus(String eventId, boolean onlyUpdateTime, final OnArInsightNetworkDataObtainCallback<ArInsightEventResult> callback) {
        BaseLoader stickerDownloadService = getService(!onlyUpdateTime ? 6 : 7);
        OnArInsightNetworkDataObtainCallback<StickerBase> listener = new OnArInsightNetworkDataObtainCallback<StickerBase>() {
            @Override
            public void onNetworkDataSucc(StickerBase s) {
                cache.setEvent(s);
                callback.onNetworkDataSucc(s == null ? null : toEventResult(s, eventId));
            }

            @Override
            public void onNetworkDataError(int stateCode, String errMsg) {
                callback.onNetworkDataError(stateCode, errMsg);
                cache.setEvent(null);
            }
        };
        WeakReference<OnArInsightNetworkDataObtainCallback<StickerBase>> weakReference =
                new WeakReference<>(listener);
        stickerDownloadService.setCallbacks(weakReference.get(), null, null);
        stickerDownloadService.load(eventId);
    }

    /**
     * Returns whatever setCacheListener last stored, or null after clearCache.
     */
    public CacheListener getRecoCache() {
        return cache.getCacheListener();
    }

    public ModelListener getModelCache() {
        return cache.getModelListener();
    }

    /**
     * Set by fetchRecoData and cleared by its error path or by clearCache; fetchRecoResult never
     * touches it.
     */
    public RecoPackage getRecoData() {
        return cache.getRecoData();
    }

    /**
     * Written by fetchEvent, fetchEventData, fetchEventWithState and fetchEventStatus, so it holds
     * whichever of them finished last.
     */
    public StickerBase getEventCache() {
        return cache.getEvent();
    }

    /**
     * The flag is volatile, so any thread sees the latest value without holding the lock.
     */
    public boolean isProcessing() {
        return processing;
    }

    /**
     * Ready for another cloud recognition while none is in flight.
     */
    public boolean isCloudReady() {
        return !processing;
    }

    /**
     * Stores the value as is; it stays until replaced, since clearCache and resetState leave it
     * alone.
     */
    public void cacheArCodeInfo(ArCodeInfo info) {
        cachedArCodeInfo = info;
    }

    public ArCodeInfo getCachedArCodeInfo() {
        return cachedArCodeInfo;
    }

    public void cacheExtraInfo(ExtraInfo info) {
        cachedExtraInfo = info;
    }

    public ExtraInfo getCachedExtraInfo() {
        return cachedExtraInfo;
    }

    /**
     * Reports true when neither a recognition package nor an event is cached.
     */
    public void checkCacheInfo(CacheClearCallback callback) {
        // Runs synchronously on the caller's thread, and the callback must be non-null. Having
        // either the package or the event cached gives false.
        callback.onCleared(cache.getRecoData() == null && cache.getEvent() == null);
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Asks the service what an ARCode stands for (loader 8); isCloud tells a cloud scan from a local one.
     */
    public void requestArCode(String code, boolean isCloud, OnArInsightNetworkDataObtainCallback<ArCodeResponse> callback) {
        // The code string is the load key, and the callback is handed to the loader unchanged.
        BaseLoader arCodeService = getService(8);
        arCodeService.setCallbacks(callback, null, null);
        arCodeService.load(code);
    }

    /**
     * Serializes the show data with JsonUtil, so the field names in the output follow that
     * library's mapping of ArShowData.
     */
    public String toShowDataJson(ArShowData showData) {
        return JsonUtil.toJson(showData);
    }

    /**
     * Clearing the counter lets recognizeImage run again after the limit. For example, after 21
     * attempts the count is 21, and after this call the next frame is uploaded. Lowering the flag
     * also releases a recognition that ended with a pid.
     */
    public void resetState() {
        retryCount = 0;
        processing = false;
    }
}
