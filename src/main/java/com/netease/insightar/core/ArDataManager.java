/*
 * Coordinates an AR session as a singleton. It owns a display controller, an algorithm manager, a
 * library downloader and a cloud data client, and forwards host lifecycle callbacks to them. It
 * keeps one ArViewData per host context, keyed by that context's hashCode. Native results come in
 * through onAlgResult, handleRenderAndEvent, trackRecognitionMarker, onCloudServiceResult and
 * handleImageData; each becomes a message object posted to a main-looper Handler, which
 * dispatchMessage delivers to result or lifecycle listeners. initInsightAr must run before any
 * other instance method, because it creates every collaborator those methods dereference.
 */
package com.netease.insightar.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.netease.ai.aifiledownloaderutils.AiDownloadManager;
import com.netease.ai.gson.reflect.TypeToken;
import com.netease.insightar.ar.Image;
import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.ar.ObjectRecognizeResult;
import com.netease.insightar.ar.callback.OnInsightArRecordInnerCallback;
import com.netease.insightar.base.net.callback.RequestListener;
import com.netease.insightar.base.util.BitmapUtil;
import com.netease.insightar.base.util.CommonUtil;
import com.netease.insightar.base.util.LogUtil;
import com.netease.insightar.base.util.StringUtil;
import com.netease.insightar.net.cert.CertCache;
import com.netease.insightar.base.util.download.DownloadHelper;
import com.netease.insightar.base.util.stats.EventTracker;
import com.netease.insightar.base.util.thread.BackgroundExecutor;
import com.netease.insightar.core.data.http.model.ArCodeEventData;
import com.netease.insightar.core.data.http.model.ArCodeResponse;
import com.netease.insightar.core.data.http.model.ArMeta;
import com.netease.insightar.core.loader.model.response.AlgoPackage;
import com.netease.insightar.core.loader.model.response.LbsConfig;
import com.netease.insightar.sdk.data.model.sticker.StickerInfo;
import com.netease.insightar.core.loader.sticker.CacheClearCallback;
import com.netease.insightar.sdk.data.callback.StickerListCallback;
import com.netease.insightar.core.data.request.CloudRequest;
import com.netease.insightar.core.data.request.RequestHandle;
import com.netease.insightar.core.download.DownloadEngine;
import com.netease.insightar.core.engine.cloud.ArCodeInfo;
import com.netease.insightar.core.engine.cloud.ExtraInfo;
import com.netease.insightar.data.CacheListener;
import com.netease.insightar.data.InsightArDataManager;
import com.netease.insightar.thumbnail.ThumbnailLoader;
import com.netease.insightar.core.engine.lifecycle.ContextLifecycleListener;
import com.netease.insightar.core.engine.listener.ArLifecycleListener;
import com.netease.insightar.callback.AbsArInsightDataCallback;
import com.netease.insightar.callback.AbsArInsightDownloadAndDecompress;
import com.netease.insightar.callback.OnArInsightCheckDataUpdateCallback;
import com.netease.insightar.callback.OnArInsightCheckLocalDataStatusCallback;
import com.netease.insightar.callback.OnArInsightDeviceSupportCallback;
import com.netease.insightar.callback.OnArInsightNetworkDataObtainCallback;
import com.netease.insightar.callback.OnArInsightRecordCallback;
import com.netease.insightar.callback.OnArInsightResultListener;
import com.netease.insightar.callback.OnArInsightSoDownloadCallback;
import com.netease.insightar.entity.ArInsightAlgResult;
import com.netease.insightar.entity.ArInsightDynamicModelResult;
import com.netease.insightar.entity.ArInsightEventResult;
import com.netease.insightar.entity.ArInsightLbsInfo;
import com.netease.insightar.entity.ArInsightRecoResult;
import com.netease.insightar.entity.ArInsightRecorderParam;
import com.netease.insightar.entity.ArInsightRenderResult;
import com.netease.insightar.entity.ArShowData;
import com.netease.insightar.entity.message.Common3dEventMessage;
import com.netease.insightar.entity.message.ExecuteScript3dEventMessage;
import com.netease.insightar.entity.message.IAr3dEventMessage;
import com.netease.insightar.entity.message.OpenUrl3dEventMessage;
import com.netease.insightar.entity.message.Reload3dEventMessage;
import com.netease.insightar.entity.message.Screenshot3dEventMessage;
import com.netease.insightar.entity.message.Share3dEventMessage;
import com.netease.insightar.exception.ArBaseException;
import com.netease.insightar.exception.ArInsightLibraryNotFoundException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import json.helper.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AR展示内容的数据管理器
 */
public final class ArDataManager implements ContextLifecycleListener, SoDownloader.LibraryCallback {
    /**
     * Used as the id of every reload message built in trackRecognitionMarker when a recognition
     * result arrives.
     */
    private static final int PRODUCT_TYPE_CODE = 10500;
    private static final String TAG = "c";
    //算法结果消息
    private static final int MSG_ALG_RESULT = 1;
    //事件消息
    private static final int MSG_EVENT = 2;
    //渲染错误消息
    private static final int MSG_RENDER_EXCEPTION = 3;
    private static final int MSG_LOGIN_CHANGED = 4;
    private static final int MSG_RESULT = 5;
    private static final String ARCODE_TYPE_KEY = "arCodeType";
    private static final String ARCODE_INFO_KEY = "arCodeInfo";
    private static final String ARCODE_SPLIT_SEP = "___";
    /**
     * In trackRecognitionMarker, object-recognition class names equal to this value (ignoring
     * case) are skipped, as are class names starting with NEGATIVE_PID_PREFIX.
     */
    private static final String OTHERS_CLASS_NAME = "others";
    private static final String NEGATIVE_PID_PREFIX = "-1_";
    /**
     * A recognized mark or class name with this prefix is not posted as a pid directly;
     * fetchEventById resolves it to an event id first.
     */
    private static final String NETWORK_PID_PREFIX = "n_";
    // extra_info 固定值
    public static final String EXTRA_INFO_KEY = "ar_extra_info";
    //单例持有类实例变量
    private static ArDataManager sInstance;
    /**
     * Created in initInsightAr after the app key handling. It receives the same bind, start and
     * resume calls as the renderer and algorithm manager.
     */
    private SoDownloader mSoDownloader;
    //当前使用ArCode
    private String mCurrentArCode;
    //初始化AR库，得到的初始化信息
    private Pair<String, String> mInitPair;
    //是否初始化了AR库
    private boolean mInitialized;
    //AR渲染控制类
    private ArDisplayController mRenderer;
    //AR算法控制类
    private AlgManager mAlgManager;
    /**
     * The application context of the context passed to initInsightAr. Downloaders, statistics,
     * share images and sticker preferences use it.
     */
    private Context mContext;
    /**
     * Created in initInsightAr. Every listener notification is posted through it, so listeners run
     * on the main thread even when results are produced on BackgroundExecutor threads.
     */
    private ArMessageHandler mHandler;
    //监听AR生命周期的监听对象
    private List<ArLifecycleListener> mInsightListeners;
    //AR结果回调的监听集合
    private List<OnArInsightResultListener> mResultListeners;
    //根据Context实例保存的ArViewData集合
    private SparseArray<ArViewData> mViewDataMap = new SparseArray<>();
    //AR资源校验
    private ResourceChecker mResourceChecker;
    /**
     * Created in initInsightAr. Most data, download and cache calls delegate to it, and it is
     * reset once the last context is destroyed.
     */
    private InsightArDataManager mCloudClient;
    /**
     * The ArConfig singleton. It supplies the offline flag, app key, token, recognition mode, last
     * event time and cache setting.
     */
    private ArConfig mConfig;

    /**
     * insightAr Context 附属展示数据实体类
     */
    class ArViewData {
        //是否已经销毁，不可用
        boolean mClear = false;
        //当前展示数据是否本地启动方式展示
        boolean mOffline;
        //当前展示AR识别物PID
        String mCurrentPid;
        /**
         * Set by processShow and null until then. Statistics, event dispatch and recognition all
         * check it before use.
         */
        ArShowData showData;
        // ARCode 是否识别
        boolean mRecognized = false;
    }

    /**
     * 静态内部类实现Handle，所有AR回调信息将用这个进行转换
     */
    static class ArMessageHandler extends Handler {

        /**
         * A weak reference, so a queued message does not by itself keep the manager reachable; if
         * the manager is gone, handleMessage drops the message.
         */
        private WeakReference<ArDataManager> outerRef;

        ArMessageHandler(ArDataManager cloudClient) {
            // Bound to the main looper whatever thread builds it, so background runnables can post
            // here and have dispatchMessage run on the UI thread.
            super(Looper.getMainLooper());
            outerRef = new WeakReference<>(cloudClient);
        }

        //处理结果交由ArDataManager进行实现
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArDataManager cloudClient = outerRef.get();
            if (cloudClient == null) {
                return;
            }

            cloudClient.dispatchMessage(msg);
        }
    }

    private ArDataManager() {
    }

    /**
     * Runs once the last context is destroyed. It flushes pending statistics only when not offline
     * and an app key is configured.
     */
    private void initStatistics() {
        // 不用连接网络，相当于离线
        boolean offline = mConfig.isOffline();
        String namArDt = mConfig.getAppKey();
        if (!offline) {
            if (!TextUtils.isEmpty(namArDt)) {
                // 数据统计
                EventTracker.flush();
            }
        }
    }

    private String getShowDataJson(ArShowData showData) {
        // Turns a null or empty serialization into "", so callers always pass a non-null string to
        // the algorithm loader or to the log.
        String showDataJson = mCloudClient.toShowDataJson(showData);

        if (TextUtils.isEmpty(showDataJson)) {
            showDataJson = "";
        }

        return showDataJson;
    }

    /**
     * 从分享上来的json里面取key对应的值
     *
     * @param json json
     * @param key  key
     * @param obj  对应的数据类型
     * @return 返回字符串类型的值
     */
    private String getJsonValueAsString(JSONObject json, String key, Object obj) {
        // Chooses the getter from the runtime type of obj, which callers take from json.get(key);
        // for {"n":3} the Integer branch yields "3". Any other type, such as a nested object, an
        // array or JSON null, leaves the result "", and so does a JSONException.
        String value = "";
        try {
            if (obj instanceof String) {
                value = json.getString(key);
            } else if (obj instanceof Integer) {
                value = String.valueOf(json.getInt(key));
            } else if (obj instanceof Double) {
                value = String.valueOf(json.getDouble(key));
            } else if (obj instanceof Boolean) {
                value = String.valueOf(json.getBoolean(key));
            } else if (obj instanceof Long) {
                value = String.valueOf(json.getLong(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 处理AR事件统计
     *
     * @param eventId   contextId
     * @param eventType AR事件类型
     * @param payload   内容数据
     */
    private void handleEventCode(int eventId, int eventType, String payload) {
        // Only event types 110, 108, 111 and 305 map to a fixed statistics key and name. Type 115
        // sends its JSON fields as a custom event instead, and any other type records nothing.
        String eventKey = null;
        String eventName = null;
        switch (eventType) {
            case 110:
                eventKey = "ar_screenShot";
                eventName = "触发截屏";
                break;
            case 108:
                eventKey = "ar_openURL";
                eventName = "打开连接";
                break;
            case 111:
                eventKey = "ar_screenShare";
                eventName = "触发分享";
                break;
            case 305:
                eventKey = "ar_select";
                eventName = "模型选择";
                break;
            case 115:
                // Type 115 is tracked only when the payload is non-empty JSON; any other 115
                // payload is ignored for statistics.
                if (!TextUtils.isEmpty(payload) && StringUtil.isJson(payload)) {
                    trackCustomEvent(eventId, payload);
                }
                break;
            default:
                break;
        }
        if (eventKey != null) {
            trackEvent(eventId, eventKey, eventName);
        }

    }

    /**
     * Builds a listener message from a non-JSON payload. The id argument receives the render
     * arState from dispatchRenderMessage, so that value becomes the message id. paramList ends up
     * null for a null or empty payload.
     */
    private void dispatchEventMessage(int id, int type, String eventMsg, ArShowData currentData) {
        ArrayList<String> paramList = new ArrayList<>();
        if (eventMsg != null && !eventMsg.isEmpty()) {
            // A payload without the separator becomes a single parameter holding the whole text.
            if (!eventMsg.contains(ARCODE_SPLIT_SEP)) {
                paramList.add(eventMsg);
            } else {
                String[] eventMsgs = eventMsg.split(ARCODE_SPLIT_SEP);
                paramList.addAll(Arrays.asList(eventMsgs));
                // split drops trailing empty strings, so a payload made only of separators, such
                // as "___", yields an empty array and paramList becomes null.
                if (eventMsgs.length == 0) {
                    paramList = null;
                }
            }
        } else {
            paramList = null;
        }
        IAr3dEventMessage message = null;
        // Any type not listed below falls to default. It becomes a common message carrying the
        // first parameter, or null when there is none.
        switch (type) {
            default:
                Common3dEventMessage common3dEventMessage =
                    new Common3dEventMessage(type, id);
                String commonMessage = null;
                if (paramList != null && !paramList.isEmpty()) {
                    commonMessage = paramList.get(0);
                }
                common3dEventMessage.setCommonMessage(commonMessage);
                message = common3dEventMessage;
                break;
            case 102:
                Reload3dEventMessage reloadMessage = new Reload3dEventMessage(type, id);
                String pid = null;
                if (paramList != null && !paramList.isEmpty()) {
                    pid = paramList.get(0);
                }
                reloadMessage.setPid(pid);
                message = reloadMessage;
                break;
            case 501:
                // Type 501 only switches the algorithm and posts nothing, because message stays
                // null.
                switchAlgorithm(currentData, paramList);
                break;
            case 10005:
            case 10006:
                Common3dEventMessage common3dEventMessageTemp = new Common3dEventMessage(type, id);
                // Types 10005 and 10006 keep the whole payload text, separators included, rather
                // than the first parameter.
                common3dEventMessageTemp.setCommonMessage(eventMsg);
                message = common3dEventMessageTemp;
                break;
            case 108:
                OpenUrl3dEventMessage openUrlMessage = new OpenUrl3dEventMessage(type, id);
                //text_open
                if (paramList != null && paramList.size() == 1) {
                    //url
                    openUrlMessage.setOpenUrl(paramList.get(0));
                } else {
                    //url_open
                    if (paramList != null && paramList.size() == 2) {
                        openUrlMessage.setOpenUrl(paramList.get(0));
                        openUrlMessage.setOpenJson(paramList.get(1));
                    }
                }
                message = openUrlMessage;
                break;
            case 110:
                Common3dEventMessage captureMessage = new Common3dEventMessage(type, id);
                message = captureMessage;
                break;
            case 100:
            case 116:
                ExecuteScript3dEventMessage scriptMessage
                    = new ExecuteScript3dEventMessage(type, id);
                message = scriptMessage;
                // One parameter sets the script name and two set name and description. Three use
                // the first and the third, skipping the middle one. Other counts send the message
                // with no fields set.
                if (paramList != null && paramList.size() == 1) {
                    scriptMessage.setScriptName(paramList.get(0));
                } else if (paramList != null && paramList.size() == 2) {
                    scriptMessage.setScriptName(paramList.get(0));
                    scriptMessage.setScriptDesc(paramList.get(1));
                } else if (paramList != null && paramList.size() == 3) {
                    scriptMessage.setScriptName(paramList.get(0));
                    scriptMessage.setScriptDesc(paramList.get(2));
                }
                break;
            case 111:
                Share3dEventMessage shareMessage = new Share3dEventMessage(type, id);
                message = shareMessage;
                // A share needs four or five parameters in the order type, title, description, URL
                // and optional image; any other count sends a share message with no fields set.
                // The image name is appended directly to getScenePath(), with no separator
                // inserted.
                if (paramList != null &&
                    (paramList.size() == 4 || paramList.size() == 5)) {
                    //类型，标题，描述，链接，图片（非必传）
                    shareMessage.setShareType(StringUtil.parseInt(paramList.get(0), 1));
                    shareMessage.setTitle(paramList.get(1));
                    shareMessage.setDesc(paramList.get(2));
                    shareMessage.setUrl(paramList.get(3));
                    if (paramList.size() == 5 && currentData != null &&
                        !TextUtils.isEmpty(paramList.get(4))) {
                        // currentData may be null in cloud mode (see dispatchRenderMessage), in
                        // which case no logo path is set.
                        shareMessage.setLogoBitmapPath(currentData.getScenePath() + paramList.get(4));
                    }
                }
                break;
        }
        // Only types that built a message are posted to the handler.
        if (message != null) {
            mHandler.obtainMessage(MSG_EVENT, message).sendToTarget();
        }
    }

    private void sendScreenshotShareMessage(int type,
                                            Bitmap screenshot,
                                            JSONObject eventPayload)
        throws JSONException {
        // Handles images produced by AR content for handleImageData. Save type 0 builds a
        // screenshot message, 1 builds a share message that carries the bitmap, and any other type
        // returns without posting. A missing key throws JSONException, which the caller catches,
        // so nothing is posted in that case.
        IAr3dEventMessage message = null;
        switch (type) {
            case 0:
                Screenshot3dEventMessage screenshotMessage =
                    new Screenshot3dEventMessage(110, 271);
                screenshotMessage.setType(eventPayload.getInt("type"));
                screenshotMessage.setIdentity(eventPayload.getString("identity"));
                screenshotMessage.setImage(screenshot);
                message = screenshotMessage;
                break;
            case 1:
                Share3dEventMessage shareMessage =
                    new Share3dEventMessage(111, 271);
                shareMessage.setDesc(eventPayload.getString("desc"));
                shareMessage.setLogoBitmapPath(null);
                shareMessage.setShareType(eventPayload.getInt("type"));
                shareMessage.setTitle(eventPayload.getString("title"));
                shareMessage.setUrl(eventPayload.getString("url"));
                shareMessage.setVideoPath(eventPayload.getString("video"));
                shareMessage.setIdentity(eventPayload.getString("identity"));
                shareMessage.setScreenshot(screenshot);
                message = shareMessage;
                break;
            default:
                return;
        }
        mHandler.obtainMessage(MSG_EVENT, message).sendToTarget();
    }

    /**
     * AR事件
     *
     * @param viewId   contextId
     * @param category 事件分类
     * @param action   触发动作
     */
    private void trackEvent(int viewId, String category, String action) {
        trackEventWithParams(viewId, category, action, null);
    }

    /**
     * AR事件提供Map
     *
     * @param viewId   contextId
     * @param category 事件分类
     * @param action   触发动作
     * @param values   key-value
     */
    private void trackEventWithParams(int viewId,
                                      String category,
                                      String action,
                                      Map values) {
        // A statistic is dropped, with a warning, unless some context is bound, this view has data
        // and content has been shown. The event is attributed to the shown data's pid.
        if (isAllActivityDestroyed()) {
            LogUtil.w(TAG,
                "track event, " +
                    "but all activity have destroy");
            return;
        }
        ArViewData viewData =
            mViewDataMap.get(viewId);
        if (viewData == null) {
            LogUtil.w(TAG,
                "track event, " +
                    "but current activity have destroy");
            return;
        }
        ArShowData showData = viewData.showData;
        if (showData == null) {
            LogUtil.w(TAG,
                "track event, but current show ar data is null");
            return;
        }
        EventTracker.trackEvent(showData.getPid(), category, action, null, values);
    }


    /**
     * 识别标签成功
     *
     * @param viewId   contextId
     * @param arCode   当前ARCode
     * @param isCloud 是否是云端识别，否则是本地识别
     */
    private void trackRecognitionSuccess(int viewId,
                                         String arCode,
                                         boolean isCloud) {
        // Cloud and local ARCode recognition use different categories. The code itself is sent as
        // the single value under "ARCodeID".
        String category = "ar_recognitionARCode_success";
        if (isCloud) {
            category = "ar_cloudRecARCode_success";
        }
        String action = "识别";
        Map<String, String> values = new HashMap<>(1);
        values.put("ARCodeID",
            arCode);
        trackEventWithParams(viewId,
            category,
            action,
            values);
    }

    /**
     * 缓存一些辅助属性信息
     *
     * @param time     now time
     * @param info 实体内容
     */
    private void cacheExtraInfo(long time,
                                String info) {
        LogUtil.d(TAG,
            "Cache extra info");

        // The token is generated once, lazily, and stored in the config, so cached extra info and
        // cached ARCode info carry the same token.
        if (TextUtils.isEmpty(mConfig.getToken())) {
            mConfig.setToken(CommonUtil.generateToken());
        }
        ExtraInfo extraInfo = new ExtraInfo();
        extraInfo.setTime(time);
        extraInfo.setInfo(info);
        extraInfo.setToken(mConfig.getToken());
        extraInfo.setCachable(true);
        // Stored as cachable here; reportExtraInfo later overwrites the flag from the config's
        // cache setting before sending the info to the renderer.
        mCloudClient.cacheExtraInfo(extraInfo);
    }

    /**
     * 存储ARCODE缓存
     *
     * @param time        时间
     * @param id          资源标识
     * @param scanContent 扫码内容
     */
    private void cacheArCodeInfo(long time,
                                 String id,
                                 String scanContent) {
        LogUtil.d(TAG,
            "Cache ArCodeInfo");
        if (TextUtils.isEmpty(mConfig.getToken())) {
            mConfig.setToken(CommonUtil.generateToken());
        }

        // Holds the cached ARCode, stamped with the shared token. reportArCodeInfo later reads it
        // back from the cloud client and forwards it to the renderer.
        ArCodeInfo info = new ArCodeInfo();
        info.setCachable(true);
        info.setToken(mConfig.getToken());
        info.setTime(time);

        // An inner-class instance tied to this info object. It records the resource id and the
        // scanned content, with data type "0" and no extra.
        ArCodeInfo.CodeItem ac = info.new CodeItem();
        // 数据类型
        ac.setDataType("0");
        ac.setExtra(null);
        ac.setId(id);
        ac.setScanContent(scanContent);
        info.setCodeItem(ac);

        mCloudClient.cacheArCodeInfo(info);
    }

    /**
     * Statistics are enabled only when not offline. The init flag is forwarded to
     * trackOpenSuccess: initInsightAr and onContextPause pass true, downloadLibrary passes false.
     */
    private void startInsightLib(Context context,
                                 String ingressAppKey, boolean init) {
        //启动数据统计
        EventTracker.setEnabled(!mConfig.isOffline());
        EventTracker.init(context,
            ingressAppKey);
        trackOpenSuccess(init);
    }

    /**
     * Runs on the main thread through ArMessageHandler. msg.what picks the listener family, and
     * each cast must match what the sender put in obj; MSG_EVENT always carries an
     * IAr3dEventMessage.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_ALG_RESULT:
                notifyAlgResult((ArInsightAlgResult) msg.obj);
                break;
            case MSG_EVENT:
                notify3dEvent((IAr3dEventMessage) msg.obj);
                break;
            case MSG_RENDER_EXCEPTION:
                // arg1 is the value posted by sendRecordTime; lifecycle listeners receive it as
                // onRenderException.
                notifyRecordStatus(msg.arg1);
                break;
            case MSG_LOGIN_CHANGED:
                // Carries the Boolean from the resource check that processShow starts;
                // applyLogSwitch uses it as the log flag.
                applyLogSwitch((Boolean) msg.obj);
                break;
            case MSG_RESULT:
                notifyRenderResult(msg.arg1, (String) msg.obj);
                break;
            default:
                break;
        }
    }

    private void postAlgResult(InsightARResult result) {
        // Copies the native state and reason into a public result. onAlgResult calls this after
        // statistics, so listeners receive it later on the main thread.
        ArInsightAlgResult ai =
            new ArInsightAlgResult();
        ai.setErrorCode(result.reason);
        ai.setArState(result.state);
        mHandler.obtainMessage(MSG_ALG_RESULT, ai).sendToTarget();
    }

    private void cacheArCodeFromNetwork(ArCodeResponse data,
                                        ArCodeEventData eventData) {
        LogUtil.d(TAG,
            "Cache ArCodeInfo");
        // The cache timestamp is the event's time, not the current time.
        cacheArCodeInfo(eventData.getEventTime(),
                data.getId(),
                data.getScanContent());
    }

    private void resolveArCodeData(ArCodeResponse data,
                                   String infoStr,
                                   final Reload3dEventMessage resultMessage) {
        // The response passed in has an untyped generic payload, so the method re-reads its JSON
        // form with an explicit type to get a typed event list. Only the first entry is used.
        Type type = new TypeToken<ArCodeResponse<List<ArCodeEventData>>>() {
        }.getType();
        ArCodeResponse parsedData = (ArCodeResponse) JsonUtil.fromJson(infoStr, type);
        // A parse failure still posts the reload message, with a null pid and an error text, so
        // listeners always get an answer.
        if (parsedData == null) {
            resultMessage.setPid(null);
            resultMessage.setErrorMessage("Error: Null pid found with current ARCode");
            mHandler.obtainMessage(MSG_EVENT, resultMessage).sendToTarget();
            return;
        }
        List<ArCodeEventData> eventDataList =
            (List<ArCodeEventData>) parsedData.getData();

        int size = eventDataList.size();
        if (size > 0) {
            ArCodeEventData eventData = eventDataList.get(0);

            // Storing this time lets processExtra later stamp cached extra info with the same
            // event time.
            mConfig.setLastEventTime(eventData.getEventTime());
            // 对ARCODE数据进行缓存
            cacheArCodeFromNetwork(data, eventData);

            resultMessage.setPid(eventData.getPid());
            resultMessage.setLbsRequired(eventData.isLbsRequired());
            mHandler.obtainMessage(MSG_EVENT, resultMessage).sendToTarget();
        } else {
            resultMessage.setPid(null);
            resultMessage.setErrorMessage("Error: Null pid found with current ARCode for dataType 1");
            mHandler.obtainMessage(MSG_EVENT, resultMessage).sendToTarget();
            LogUtil.e(TAG,
                "Error: Null pid found with in current ARCode");
        }
    }

    private void notifyAlgResult(ArInsightAlgResult algResult) {
        // Called only from dispatchMessage, so listeners run on the main thread in the order they
        // were added.
        if (mResultListeners != null &&
            !mResultListeners.isEmpty()) {
            for (OnArInsightResultListener resultListener :
                mResultListeners) {
                resultListener.onArEngineResult(algResult);
            }
        }
    }

    // 处理JSON数据
    private void handleEventPayload(
        final ArShowData showData,
        final int eventType,
        final int id,
        final String payload) {

        // Builds listener messages from JSON payloads. Most types are posted at the end of the
        // method. Screenshot (110) and share (111) need the current camera image, so they are
        // built on a background thread and post themselves, leaving sendData null.
        IAr3dEventMessage sendData = null;

        switch (eventType) {
            case 102:
                Reload3dEventMessage message =
                    new Reload3dEventMessage(eventType,
                        id);
                sendData = message;
                try {
                    JSONObject json = new JSONObject(payload);
                    message.setPid(json.getString("eventid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reload payload without "eventid" suppresses the message entirely. Open-URL
                    // and script types are still sent with whatever fields were read before the
                    // exception.
                    sendData = null;
                }
                break;
            case 108:
                OpenUrl3dEventMessage openUrlMessage =
                    new OpenUrl3dEventMessage(eventType, id);
                sendData = openUrlMessage;
                try {
                    JSONObject json = new JSONObject(payload);
                    // Keys are read in order, so a missing "type" key keeps the URL that was
                    // already set.
                    openUrlMessage.setOpenUrl(json.getString("url"));
                    openUrlMessage.setOpenJson(json.getString("type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10005:
            case 10006:
            case 10007:
                Common3dEventMessage common3dEventMessage = new Common3dEventMessage(eventType, id);
                common3dEventMessage.setCommonMessage(payload);
                sendData = common3dEventMessage;
                break;
            case 110:
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Screenshot3dEventMessage screenshotMessage =
                            new Screenshot3dEventMessage(eventType, id);
                        if (!TextUtils.isEmpty(payload)) {
                            if (StringUtil.isJson(payload)) {
                                try {
                                    JSONObject json = new JSONObject(payload);
                                    screenshotMessage.setType(json.getInt("type"));
                                    screenshotMessage.setIdentity(json.getString("identity"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The image comes only from the first registered lifecycle listener. With
                        // no listeners the screenshot is posted without an image.
                        if (mInsightListeners != null && !mInsightListeners.isEmpty()) {
                            screenshotMessage.setImage(mInsightListeners.get(0).getCurrentImage());
                        }
                        mHandler.obtainMessage(MSG_EVENT, screenshotMessage).sendToTarget();
                    }
                });
                break;
            case 100:
            case 116:
                ExecuteScript3dEventMessage scriptMessage =
                    new ExecuteScript3dEventMessage(eventType, id);
                sendData = scriptMessage;
                try {
                    JSONObject json = new JSONObject(payload);
                    // A missing "json" or "identity" key keeps the fields set before it and skips
                    // the rest.
                    scriptMessage.setScriptName(json.getString("script"));
                    scriptMessage.setScriptDesc(json.getString("json"));
                    scriptMessage.setIdentity(json.getString("identity"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 111:
                final Share3dEventMessage shareMessage =
                    new Share3dEventMessage(eventType, id);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Fills the share message and posts it on the same background task, after
                        // the image is composed.
                        fillShareMessage(showData, shareMessage, payload);
                        mHandler.obtainMessage(MSG_EVENT, shareMessage).sendToTarget();
                    }
                }, true);
                break;
            default:
                break;
        }
        if (sendData != null) {
            mHandler.obtainMessage(MSG_EVENT, sendData).sendToTarget();
        }
    }

    private void fillShareMessage(ArShowData data,
                                  Share3dEventMessage shareMessage,
                                  String eventPaylod) {
        // The logo path is the "image" value appended to the scene path; null show data means no
        // logo. A missing key aborts the rest of the fill, but handleEventPayload still posts the
        // partly filled message.
        try {
            JSONObject json = new JSONObject(eventPaylod);
            String logoPath = data == null ? null : data
                .getScenePath() + json.getString("image");
            shareMessage.setDesc(json.getString("desc"));
            shareMessage.setLogoBitmapPath(logoPath);
            shareMessage.setShareType(json.getInt("type"));
            shareMessage.setTitle(json.getString("title"));
            shareMessage.setUrl(json.getString("url"));
            shareMessage.setVideoPath(json.getString("video"));
            shareMessage.setIdentity(json.getString("identity"));

            // The logo is decoded only when a path exists. CommonUtil.composeShareImage then
            // combines it with the first listener's current image, using the "imageformat" value.
            Bitmap markBitmap = logoPath == null ? null : BitmapUtil.decodeFile(logoPath);
            Bitmap bitmap = null;
            if (mInsightListeners != null &&
                !mInsightListeners.isEmpty()) {
                bitmap = CommonUtil.composeShareImage(mContext,
                    json.getInt("imageformat"),
                    mInsightListeners.get(0).getCurrentImage(),
                    markBitmap);
            } else {
                LogUtil.e(TAG,
                    "Null insight listener for share image");
            }

            shareMessage.setScreenshot(bitmap);
        } catch (JSONException e) {
            LogUtil.e(TAG,
                "Error in Lua Json format");
            e.printStackTrace();
        }
    }

    private void switchAlgorithm(ArShowData currentData,
                                 ArrayList<String> paramList) {
        // Parameter 0 is a path relative to the show data's resource parent path; "alg2" becomes
        // parent + File.separator + "alg2". The same path is passed as both arguments. A null or
        // empty list does nothing, and an empty path is rejected with a warning.
        if (paramList != null &&
            !paramList.isEmpty()) {
            String algPath = paramList.get(0);
            if (TextUtils.isEmpty(algPath)) {
                LogUtil.w(TAG,
                    "switch alg, but not alg path...");
                return;
            }
            algPath =
                currentData.getResourceParentPath() + File.separator + algPath;
            LogUtil.d(TAG,
                "Insight path : " + algPath + " *** " +
                    getShowDataJson(currentData));
            mAlgManager.switchAlgorithm(algPath, algPath);
        }
    }

    // 事件终点
    private void notify3dEvent(IAr3dEventMessage eventMessage) {
        // The final delivery point for every MSG_EVENT. Null messages are dropped.
        LogUtil.d(TAG,
            " on3dEventMessage: " +
                eventMessage);
        if (mResultListeners != null &&
            !mResultListeners.isEmpty() &&
            eventMessage != null) {
            for (OnArInsightResultListener resultListener :
                mResultListeners) {
                resultListener.on3dEventMessage(eventMessage);
            }
        }
    }

    private void fetchArCodeData(final Reload3dEventMessage resultMessage,
                                 String infoStr) {
        // Used for an ARCode recognized in cloud mode. Data type 1 resolves a pid and posts a
        // reload message, 2 posts an open-URL message, and any other data type posts nothing. A
        // null response or a network error posts the reload message with a null pid and an error
        // text.
        requestArCodeData(infoStr,
            new OnArInsightNetworkDataObtainCallback<ArCodeResponse>() {
                @Override
                public void onNetworkDataSucc(ArCodeResponse data) {
                    if (data != null &&
                        data.getData() != null) {
                        // Serializes the response back to JSON so that resolveArCodeData and
                        // linkToUrl can re-parse it with concrete generic types.
                        String infoStr = JsonUtil.toJson(data);
                        if (data.getDataType() == 1) {
                            resolveArCodeData(data, infoStr, resultMessage);
                        } else if (data.getDataType() == 2) {
                            linkToUrl(infoStr);
                        }
                    } else {
                        resultMessage.setPid(null);
                        resultMessage.setErrorMessage("Error: Null pid found with current ARCode");
                        mHandler.obtainMessage(MSG_EVENT, resultMessage).sendToTarget();
                        LogUtil.e(TAG,
                            "Error: Null pid found with in current ARCode");
                    }
                }

                @Override
                public void onNetworkDataError(int errCode, String errMsg) {
                    resultMessage.setPid(null);
                    resultMessage.setErrorMessage("NetworkError: code: " + errCode + ", msg: " + errMsg);
                    mHandler.obtainMessage(MSG_EVENT, resultMessage).sendToTarget();
                    LogUtil.e(TAG,
                        "NetworkError: code: " + errCode + ", msg: " + errMsg);
                }
            });
    }

    // 统一日志控制
    private void applyLogSwitch(Boolean openLog) {
        // Acts only while at least one lifecycle listener is registered. It then stores the flag,
        // pushes cached ARCode info and extra info to the renderer, and informs each listener.
        if (mInsightListeners != null &&
            !mInsightListeners.isEmpty()) {
            mConfig.setLogEnabled(openLog.booleanValue());
            reportArCodeInfo();
            reportExtraInfo();
            for (ArLifecycleListener insightListener :
                mInsightListeners) {
                insightListener.onLogSwitchChanged(openLog.booleanValue());
            }
        }
    }

    private void postEventError(String pid,
                                int errorCode,
                                String errorMsg,
                                final Reload3dEventMessage resultMessage) {
        // Also reports success: a non-empty pid leaves the error message null. With a null pid,
        // errorCode 3 and errorMsg "timeout", the message reads "Null event ID found, code: 3,
        // msg: timeout".
        resultMessage.setPid(pid);
        String eventError = null;
        if (TextUtils.isEmpty(pid)) {
            eventError =
                "Null event ID found, code: " +
                    errorCode +
                    ", msg: " + errorMsg;
        }
        resultMessage.setErrorMessage(eventError);
        mHandler.obtainMessage(MSG_EVENT, resultMessage).sendToTarget();
    }

    private void fetchEventById(String eventId,
                                final Reload3dEventMessage resultMessage) {
        // Resolves a key carrying the network prefix to an event id through the cloud client. An
        // empty id and a network failure both end in postEventError with a null pid.
        fetchEvent(eventId, new OnArInsightNetworkDataObtainCallback<ArInsightEventResult>() {
            @Override
            public void onNetworkDataSucc(ArInsightEventResult data) {
                if (data != null && !TextUtils.isEmpty(data.getEventId())) {
                    postEventError(data.getEventId(), 0, null, resultMessage);
                } else {
                    postEventError(null, 0, "Null event ID found by this key", resultMessage);
                }
            }

            @Override
            public void onNetworkDataError(int errCode, String errMsg) {
                postEventError(null, errCode, errMsg, resultMessage);
            }
        });
    }


    private void dispatchRenderMessage(int viewId,
                                       int textureId,
                                       int arState,
                                       int eventType,
                                       String payload) {
        // Drops the event when no context is bound or this view has no data. Null show data is let
        // through only when the recognition mode is 2. JSON payloads go to handleEventPayload and
        // others to dispatchEventMessage; in both, arState is passed as the message id.
        if (isAllActivityDestroyed()) {
            LogUtil.w(TAG,
                "callbackRenderMessage, " +
                    "but all activity have destroy");
            return;
        }
        ArViewData currentViewData =
            mViewDataMap.get(viewId);
        if (currentViewData == null) {
            LogUtil.w(TAG,
                "callbackRenderMessage, " +
                    "but current activity have destroy");
            return;
        }
        ArShowData currentShowData = currentViewData.showData;
        if (currentShowData == null && ArConfig.getInstance().getRecoMode() != 2) {
            LogUtil.w(TAG,
                "callbackRenderMessage, but " +
                    "current show ar data is null");
            return;
        }
        if (StringUtil.isJson(payload)) {
            handleEventPayload(currentShowData, eventType, arState, payload);
        } else {
            dispatchEventMessage(arState, eventType, payload,
                    currentShowData);
        }
    }


    void onAlgResult(int viewId, InsightARResult result) {
        // Records statistics on the calling thread first, then queues the result for listeners.
        trackAlgState(viewId, result);
        postAlgResult(result);
    }

    private void trackAlgState(int viewId,
                               InsightARResult result) {
        if (isAllActivityDestroyed()) {
            LogUtil.w(TAG,
                "trackerAlgState, " +
                    "but all activity have destroy");
            return;
        }
        ArViewData currentData =
            mViewDataMap.get(viewId);
        if (currentData == null) {
            LogUtil.w(TAG,
                "trackerAlgState, " +
                    "but current activity have destroy");
            return;
        }
        // Data marked cleared by clearContextData gets no statistics until processShow resets the
        // flag.
        if (currentData.mClear) {
            LogUtil.w(TAG,
                "trackerAlgState, " +
                    "but current data is clear");
            return;
        }
        ArShowData currentShowData = currentData.showData;
        if (currentShowData == null) {
            return;
        }
        // State 5 records "ar_detectOK" only for non-cloud content that has a pid, and state 2
        // records "ar_initOK". Other states are not tracked.
        int aidState = result.state;
        if (aidState == 5) {
            if (!TextUtils.isEmpty(currentShowData.getPid())) {
                if (!currentShowData.isCloudMode()) {
                    String action = "启动";
                    String category = "ar_detectOK";
                    trackEvent(viewId, category, action);
                }
            }
        }
        if (aidState == 2) {
            String action = "启动";
            String category = "ar_initOK";
            trackEvent(viewId, category, action);
        }
    }


    @Override
    public void onContextResume(Context context) {
        // Resetting mRecognized lets a cloud-recognized ARCode be fetched again after resume; then
        // each collaborator is resumed.
        clearViewData(context);
        mAlgManager.onContextResume(context);
        mRenderer.onContextResume(context);
        mSoDownloader.onContextResume(context);
    }

    /**
     * 用于检测AR内容是否支持当前设备
     *
     * @param context  上下文context
     * @param callback 检测结果监听
     */
    public void checkDeviceSupport(Context context,
                                   OnArInsightDeviceSupportCallback
                                       callback) {
        mCloudClient.checkDeviceSupport(context, callback);
    }

    /**
     * 用于直接进行启动一个本地DisplayArData
     *
     * @param context     AR容器上下文
     * @param displayData 展示数据ArShowData
     * @param offline     是否离线
     */
    public void showArData(Context context,
                            ArShowData displayData,
                            boolean offline) {
        processShow(context, displayData, offline, false);
    }

    /**
     * 用于直接进行启动一个本地DisplayArData
     *
     * @param context     AR容器上下文
     * @param displayData 展示数据ArShowData
     * @param offline     是否离线
     * @param reload     是否重新加载
     */
    public void showArDataWithFlags(Context context,
                            ArShowData displayData,
                            boolean offline,
                            boolean reload) {
        processShow(context, displayData, offline, reload);
    }


    /**
     * Must run before any other instance method, because it builds the handler, renderer,
     * algorithm manager and cloud client that the rest dereference. Keys starting with "AR1-" skip
     * app-key setup, statistics and the download engine here and turn stats off. onContextPause or
     * downloadLibrary later obtains the usable key from the renderer.
     */
    public final void initInsightAr(Context context, String key, String secret, boolean offlineMode) {
        mInitialized = true;
        // The original key and secret are kept so that an AR1 key can be swapped for the
        // renderer's dynamic key later, with the same secret.
        mInitPair = new Pair<>(key, secret);
        mHandler = new ArMessageHandler(this);
        mRenderer = new ArDisplayController(this, context);
        mAlgManager = new AlgManager(this);
        mContext = context.getApplicationContext();
        mCloudClient = new InsightArDataManager(mContext, this);
        mConfig = ArConfig.getInstance();
        mResourceChecker = new ResourceChecker();

        if (!isAr1Code(key)) {
            mConfig.setAppKey(key, secret);
            startInsightLib(mContext, key, true);
            initDownloadEngine();
        } else {
            mConfig.setStatsEnabled(false);
        }

        mSoDownloader = new SoDownloader(mContext, mConfig, this);
        // offlineMode is used only by the library downloader.
        mSoDownloader.init(offlineMode);

        //init ai ar downloads
        initAiDownloader();
        // thumbnails and avatars of the SDK's screens
        ThumbnailLoader.getInstance().init(mContext);

    }

    //初始化下载器
    private void initAiDownloader() {
        //multiple download init
        AiDownloadManager.initManager(mContext, null);
        DownloadHelper.getInstance().init(mContext);
    }

    @Override
    public void onContextPause() {
        mRenderer.onContextPause();
        mAlgManager.onContextPause();

        // For an AR1 key, asks the renderer for the dynamic app key, stores it with the original
        // secret, and starts statistics and the download engine that initInsightAr skipped. This
        // repeats on every pause.
        String ingressAppKey = mInitPair.first;
        if (isAr1Code(ingressAppKey)) {
            String dynamicAppKey =
                mRenderer.getDynamicAppKey(ingressAppKey);
            mConfig.setAppKey(dynamicAppKey, mInitPair.second);
            ingressAppKey = dynamicAppKey;
            startInsightLib(mContext, ingressAppKey, true);
            initDownloadEngine();
        }

        // When online, remote config is fetched on every pause; its recognition mode drives the
        // cloud branches elsewhere.
        if (!mConfig.isOffline()) {
            syncRemoteConfig();
        }
        mResourceChecker.checkAlgResource(mAlgManager.getAlgResource());
        logLibVersions();
    }

    @Override
    public void onContextBind(Context context) {
    }

    @Override
    public void onContextBind(Context context,
                              boolean offline) {
        // Always replaces any existing entry for this context with fresh data, whereas
        // createViewData in onContextStart keeps an existing entry.
        ArViewData data = new ArViewData();
        data.mOffline = offline;
        data.mCurrentPid = null; // 当前展示的PID
        data.mRecognized = false;
        mViewDataMap.put(context.hashCode(), data);
        mAlgManager.onContextBind(context, offline);
        mRenderer.onContextBind(context, offline);
        mSoDownloader.onContextBind(context, offline);
    }

    @Override
    public void onContextStart(Context context, boolean recovery) {
        // Adds view data only if bind did not. On recovery in recognition mode 2, cloud
        // recognition is restarted.
        createViewData(context, recovery);
        mAlgManager.onContextStart(context, recovery);
        mRenderer.onContextStart(context, recovery);
        // 如果是在云识别状态
        if (recovery && mConfig.getRecoMode() == 2) {
            startCloudRecord();
        }
        mSoDownloader.onContextStart(context, recovery);
    }

    @Override
    public void onContextStop(Context context) {
    }

    @Override
    public void onContextDestroy(Context context) {
        // 清空云服务缓存
        clearCloudCache();
        int hashCode = context.hashCode();
        mViewDataMap.remove(hashCode);
        // Clearing the current ARCode makes fetchEventByLocation refuse requests until a new
        // ARCode is recognized in cloud mode.
        mCurrentArCode = null;
        this.mRenderer.onContextDestroy();

        // 所有的Activity都退出了
        if (isAllActivityDestroyed()) {
            mHandler.removeCallbacksAndMessages(null);
            // 释放云服务
            releaseCloud();
            initStatistics();
        }
    }

    /**
     * 使用上一次的展示数据重新加载AR内容
     *
     * @param context     AR容器上下文
     * @param offline     是否离线
     * @param displayData 记录提供的上一次展示数据信息
     */
    public void reloadArData(Context context,
                             boolean offline,
                             ArShowData displayData) {
        if (displayData == null) {
            ArBaseException.obtain(
                "not history show data, " +
                    "so do not doArReload").printStackTrace();
            return;
        }
        ArViewData currentViewData =
            mViewDataMap.get(context.hashCode());
        // As in processShow, a context without view data is ignored.
        if (currentViewData == null) {
            LogUtil.w(TAG,
                "mContextViewDatas is null, " + context);
            return;
        }
        // Clears the pid and the recognition flag before reloading. processShow clears the pid
        // itself, but not mRecognized, which gates the cloud ARCode fetch.
        currentViewData.mCurrentPid = null;
        currentViewData.mRecognized = false;
        showArDataWithFlags(context, displayData, offline, true);
    }

    final void dispatchTouch(MotionEvent event) {
        this.mRenderer.onTouchEvent(event);
    }

    final void sendRecordResult(InsightARResult result, String ingressAppKey, String version, String saveFile, String secret) {
        this.mRenderer.sendRecordResult(result, ingressAppKey, version, saveFile, secret);
    }

    public void setRecordInnerCallback(OnInsightArRecordInnerCallback callback) {
        this.mRenderer.addRecordInnerCallback(callback);
    }

    public void fetchRecoResult(StickerInfo infoToFetchReco, AbsArInsightDownloadAndDecompress listener) {
        mCloudClient.downloadAndDecompress(infoToFetchReco, listener);
    }

    public void checkCacheInfo(CacheClearCallback checker) {
        mCloudClient.checkCacheInfo(checker);
    }

    public void setCacheCallback(CacheListener cacheCallback) {
        mCloudClient.setCacheListener(cacheCallback);
    }

    void setRenderCallback(BaseAlgManager.RenderCallback callback) {
        mRenderer.addRenderCallback(callback);
    }

    /**
     * 添加加载监听。这里区别于
     * addResultListener
     * 这里是进行AR加载生命周期信息回调
     *
     * @param lifecycleListener AR状态信息回调
     */
    public void addInsightListener(ArLifecycleListener
                                       lifecycleListener) {
        // Created lazily, and duplicates are ignored. Registration order is the notification
        // order, and the first listener also supplies the camera image for screenshots and shares.
        if (mInsightListeners == null) {
            mInsightListeners = new ArrayList<>();
        }
        if (mInsightListeners.contains(lifecycleListener)) {
            return;
        }
        mInsightListeners.add(lifecycleListener);
    }

    /**
     * 获取识别的物体集合信息，云识别模式下直接启动云识别
     */
    public void requestRecoData(AbsArInsightDataCallback<ArInsightRecoResult> callback) {
        // In recognition mode 2 no data is fetched and the callback is not invoked; cloud
        // recognition is started instead.
        if (ArConfig.getInstance().getRecoMode() != 2) {
            mCloudClient.fetchRecoData(callback);
        } else {
            startCloudRecord();
            mConfig.setRecoMode(2);
        }
    }

    public void checkLocalDataStatus(OnArInsightCheckLocalDataStatusCallback callback) {
        mCloudClient.checkLocalDataStatus(callback);
    }

    /**
     * 获取配置的事件列表
     * @param callback 事件列表的回调
     */
    public void fetchEventList(OnArInsightNetworkDataObtainCallback<List<ArInsightEventResult>> callback) {
        mCloudClient.fetchEventList(callback);
    }

    /**
     * 添加录制回调，结果通过
     * OnArInsightRecordCallback
     * 结果直接回调
     *
     * @param listener 回调
     */
    public void setRecordCallback(OnArInsightRecordCallback listener) {
        mRenderer.addRecordCallback(listener);
    }

    /**
     * 添加AR内容回调
     *
     * @param resultListener AR内容消息回调
     */
    public void addResultListener(OnArInsightResultListener resultListener) {
        // Created lazily, and duplicates are ignored, so a listener is notified once per message.
        if (mResultListeners == null) {
            mResultListeners = new ArrayList<>();
        }
        if (mResultListeners.contains(resultListener)) {
            return;
        }
        mResultListeners.add(resultListener);
    }

    public void downloadLibrary(final OnArInsightSoDownloadCallback
                                    callback) {
        // Wraps the caller's callback. On completion it applies the app key (the renderer's
        // dynamic key for AR1 keys) and starts statistics before telling the caller. Progress and
        // errors pass straight through.
        mSoDownloader.downloadLibrary(new OnArInsightSoDownloadCallback() {
            @Override
            public void onLibDownloadComplete() {
                if (mInitPair != null) {
                    String ingressAppKey = mInitPair.first;
                    String secret = mInitPair.second;
                    if (isAr1Code(ingressAppKey)) {
                        String dynamicAppKey =
                            mRenderer.getDynamicAppKey(ingressAppKey);
                        ingressAppKey = dynamicAppKey;
                    }

                    mConfig.setAppKey(ingressAppKey, secret);
                    startInsightLib(mContext, ingressAppKey, false);
                }

                //处理算法重新加载
                mResourceChecker.checkAlgResource(mAlgManager.getAlgResource());

                callback.onLibDownloadComplete();
            }

            @Override
            public void onLibDownloadError(int errCode, String errMsg) {
                callback.onLibDownloadError(errCode, errMsg);
            }

            @Override
            public void onLibDownloading(int progress) {
                callback.onLibDownloading(progress);
            }
        });
    }

    public void downloadModel(ArInsightDynamicModelResult infoToFetch, AbsArInsightDownloadAndDecompress listener) {
        mCloudClient.downloadModel(infoToFetch, listener);
    }

    /**
     * event 实体类的库文件下载
     *
     * @param eventResult 事件实体类
     * @param listener    下载完成回调
     */
    public void downloadEvent(ArInsightEventResult eventResult, AbsArInsightDownloadAndDecompress listener) {
        mCloudClient.downloadEvent(eventResult.getEventId(), listener);
    }

    public void fetchEventWithState(ArInsightEventResult result, boolean newState, AbsArInsightDataCallback<ArInsightEventResult> callback) {
        mCloudClient.fetchEventWithState(result.getEventId(), newState, callback);
    }


    /**
     * 启动AR录制，完成后会回调OnArInsightRecordCallback
     *
     * @param config 录制配置
     */
    public void startRecord(ArInsightRecorderParam config) {
        // Recording is refused, with a logged IOException, when no output path is set. No record
        // callback fires in that case.
        if (TextUtils.isEmpty(config.getVideoSavedPath())) {
            new IOException("start record but output file path is null")
                .printStackTrace();
            return;
        }
        mRenderer.startRecord(config);
    }


    /**
     * 执行一个AR内容脚本
     *
     * @param script AR内容脚本
     */
    public void executeScript(String script) {
        mRenderer.executeScript(script);
    }

    /**
     * 切换前后摄像头
     */
    public void switchCamera() {
        mRenderer.switchCamera();
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        mRenderer.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 添加模型路径，脚本按模型名加载前调用
     */
    public void addModelPath(String modelPath) {
        mRenderer.addModelPath(modelPath);
    }

    /**
     * 按下载标识暂停下载
     */
    public void pauseDownload(String downloadId) {
        mCloudClient.pauseDownload2(downloadId);
    }

    /**
     * 清理全部本地缓存
     */
    public void clearAllLocalCache(CacheClearCallback callback) {
        mCloudClient.clearAllData(callback);
    }

    /**
     * 清理渲染产生的缓存，不需要初始化
     */
    public void clearRenderCachedData() {
        ArDisplayController.clearRenderCache();
    }

    void updateMarkerTracking(String id,
                              int eventState, float[] position, float[] quaternion, float[] offsetPosition) {
        this.mRenderer.updateMarkerTracking(id,
            eventState,
            position,
            quaternion,
            offsetPosition);
    }

    public void deleteEventData(String eventKey, CacheClearCallback callback) {
        mCloudClient.deleteEventData(eventKey, callback);
    }

    public void fetchEvents(String eventId, AbsArInsightDataCallback<AlgoPackage[]> callback) {
        mCloudClient.fetchModelList(eventId, callback);
    }

    public void checkEventStatus(String eventId, OnArInsightCheckLocalDataStatusCallback callback) {
        mCloudClient.checkEventStatus(eventId, callback);
    }

    public void fetchEvent(String eventKey, OnArInsightNetworkDataObtainCallback<ArInsightEventResult> callback) {
        mCloudClient.fetchEvent(eventKey, callback);
    }

    public void fetchEventByLocation(String eventId, ArInsightLbsInfo lbsInfo, AbsArInsightDataCallback<ArInsightEventResult> listener) {
        // mCurrentArCode is set only when an ARCode is recognized in cloud mode and is cleared on
        // context destroy. Without it the request is not sent and the listener is never called.
        if (TextUtils.isEmpty(this.mCurrentArCode)) {
            LogUtil.e(TAG,
                "Error: Null current ARCode ID found");
            return;
        }
        mCloudClient.fetchEventWithLbs(eventId, mCurrentArCode, lbsInfo, listener);
    }

    public void deleteModelData(String eventKey, String modelKey, CacheClearCallback callback) {
        mCloudClient.deleteModelData(eventKey, modelKey, callback);
    }

    public void fetchModel(String eventKey, String modelKey, AbsArInsightDataCallback<ArInsightDynamicModelResult> listener) {
        mCloudClient.fetchModel(eventKey, modelKey, listener);
    }

    public void checkModelUpdate(String eventKey, String eventStatus, OnArInsightCheckDataUpdateCallback callback) {
        mCloudClient.checkModelUpdate(eventKey, eventStatus, callback);
    }

    public void checkModelStatus(String eventKey, String modelKey, OnArInsightCheckLocalDataStatusCallback callback) {
        mCloudClient.checkModelStatus(eventKey, modelKey, callback);
    }

    public void fetchModelResult(String eventKey, String modelKey, OnArInsightNetworkDataObtainCallback<ArInsightDynamicModelResult> callback) {
        mCloudClient.fetchModelResult(eventKey, modelKey, callback);
    }

    void fetchLbsData(String eventKey, String lat, String lng, OnArInsightNetworkDataObtainCallback<LbsConfig> listener) {
        mCloudClient.fetchLbsData(eventKey, lat, lng, listener);
    }

    public void executeScriptWithFlag(String extra, boolean topPriority) {
        // Empty scripts are logged and dropped. Otherwise the text goes to the renderer with the
        // given priority flag.
        if (!TextUtils.isEmpty(extra)) {
            this.mRenderer.executeScript(extra, topPriority);
        } else {
            LogUtil.w(TAG,
                "doArExecuteScript str is empty");
        }
    }

    public void fetchEventWithCallback(String id, boolean enabled, AbsArInsightDataCallback<ArInsightEventResult> callback) {
        mCloudClient.fetchEventWithState(id, enabled, callback);
    }

    public void fetchEventWithNetworkCallback(String id, boolean enabled, OnArInsightNetworkDataObtainCallback<ArInsightEventResult> callback) {
        mCloudClient.fetchEventStatus(id, enabled, callback);
    }

    void handleImageData(final String extra,
                         final byte[] data,
                         final int channel,
                         final int width,
                         final int height) {
        // Rejects missing data and non-positive dimensions.
        if (data == null ||
            height <= 0 || width <= 0 || channel <= 0) {
            LogUtil.e(TAG,
                "Get null image data from AR Content");
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The bitmap is always ARGB_8888, so copyPixelsFromBuffer needs at least
                // width*height*4 bytes; a 2x2 image needs 16 bytes, and a shorter array makes it
                // throw on the background thread.
                Bitmap bitmap = Bitmap.createBitmap(width,
                    height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                // The bitmap is used only when extra is JSON with an int "savetype" and an object
                // "saveparam". Otherwise nothing is posted.
                if (StringUtil.isJson(extra)) {
                    try {
                        JSONObject object = new JSONObject(extra);
                        int saveType = object.getInt("savetype");
                        JSONObject saveParam =
                            object.getJSONObject("saveparam");
                        sendScreenshotShareMessage(saveType, bitmap, saveParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置是否进行画面渲染
     *
     * @param enabled true 开启画面渲染，false 暂停画面渲染
     */
    public void setDisplayEnabled(boolean enabled) {
        this.mRenderer.setDisplayEnabled(enabled);
    }

    public void setDisplayState(boolean displayState,
                          int distanceState) {
        this.mRenderer.setDisplayState(displayState,
            distanceState);
    }

    void setRenderIds(int[] ids) {
        mRenderer.setRenderIds(ids);
    }

    float[] transformPoint(float x, float y,
                           float scaleX, float scaleY) {
        return this.mAlgManager.transformPoint(x, y, scaleX, scaleY);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean isLibLoaded() {
        return this.mAlgManager.isLibLoaded();
    }

    void onContextOutTime(int textureId) {
        // The texture id is used as the view id when looking up data for this statistic.
        trackEvent(textureId,
            "ar_outTime", "\u65f6\u957f");
        this.mRenderer.onOutTime();
        this.mAlgManager.onOutTime(textureId);
    }

    final void updateTracking(int viewId, int alg_label, int[] imu_camera_matrix, float x, float y, float scale) {
        this.mRenderer.updateTracking(viewId, alg_label, imu_camera_matrix, x, y, scale);
    }

    void sendRecordTime(int time) {
        // The time travels as arg1 of MSG_RENDER_EXCEPTION and reaches lifecycle listeners through
        // onRenderException.
        mHandler.obtainMessage(MSG_RENDER_EXCEPTION,
                time, 0)
            .sendToTarget();
    }

    @Override
    public void onArEvent(int viewId, String payload) {
        mRenderer.onArEvent(viewId, payload);
        this.mAlgManager.onArEvent(viewId, payload);
    }

    void sendCloudResult(int hashCode, String result) {
        // Posted as MSG_RESULT: notifyRenderResult reads arg1, here the hash code, as the render
        // state and the string as the error message.
        mHandler.obtainMessage(MSG_RESULT,
                hashCode,
                0, result)
            .sendToTarget();
    }

    public void clearRecordInnerCallback(OnInsightArRecordInnerCallback callback) {
        mRenderer.removeRecordInnerCallback(callback);
    }

    void clearRenderCallback(BaseAlgManager.RenderCallback callback) {
        // Removes the callback from both the algorithm manager and the renderer.
        mAlgManager.removeRenderCallback(callback);
        mRenderer.removeRenderCallback(callback);
    }

    public void fetchDownloadedEvents(AbsArInsightDataCallback<List<StickerInfo>> callback) {
        mCloudClient.fetchDownloadedEvents(callback);
    }

    /**
     * 拉取只在洞见App中提供的更多贴纸
     */
    public void loadMoreStickers(StickerListCallback callback) {
        mCloudClient.fetchNetworkStickers(callback);
    }

    /**
     * 记录一个贴纸的缓存项（是否选过及其资源路径）
     */
    public void updateCache(String key, String value) {
        // apply() writes asynchronously, and the value replaces any earlier value for the same
        // key.
        mContext.getSharedPreferences("insight_ar_sticker", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void fetchRecoResult(OnArInsightNetworkDataObtainCallback<ArInsightRecoResult> callback) {
        mCloudClient.fetchRecoResult(callback);
    }

    /**
     * 删除回调
     * @param lifecycleListener 回调
     */
    public void removeInsightListener(ArLifecycleListener
                                          lifecycleListener) {
        if (mInsightListeners != null &&
            !mInsightListeners.isEmpty()) {
            mInsightListeners.remove(lifecycleListener);
        }
    }

    public void clearRecordCallback(OnArInsightRecordCallback callback) {
        mRenderer.removeRecordCallback(callback);
    }

    public void removeResultListener(OnArInsightResultListener
                                         resultListener) {
        if (mResultListeners != null && !mResultListeners.isEmpty()) {
            mResultListeners.remove(resultListener);
        }

    }

    public void onCloudServiceResult(String result) {
        // A null result stops cloud recognition and posts an algorithm result with state 12 and
        // error code 26 to result listeners.
        if (result == null) {
            stopCloudRecord();
            ArInsightAlgResult algResult = new ArInsightAlgResult();
            algResult.setArState(12);
            algResult.setErrorCode(26);
            mHandler.obtainMessage(MSG_ALG_RESULT, algResult).sendToTarget();
            return;
        }
        LogUtil.d("InsightARDataManager", "onCloudServiceResultBack and send message");
        // A non-null result is handled as event 102 for the renderer's current view, with arState
        // 0, so the reload message gets id 0. Its pid comes from "eventid" when the result is
        // JSON, or from the first parameter when it is plain text.
        handleRenderAndEvent(mRenderer.currentViewId, 0, 0, 102, result);
    }

    void clearMarkerTracking(String id,
                             int eventState, float[] position, float[] quaternion, float[] offsetPosition) {
        this.mRenderer.clearMarkerTracking(id,
            eventState,
            position,
            quaternion,
            offsetPosition);
    }

    /**
     * 删除本地存储的event和其对应的model和raw文件
     */
    public void deleteDataFile(String eventKey, CacheClearCallback callback) {
        mCloudClient.deleteDataFile(eventKey, callback);
    }

    public void fetchEventData(String id, AbsArInsightDataCallback<ArInsightEventResult> callback) {
        mCloudClient.fetchEventData(id, callback);
    }

    public void setEventEnabled(String id, boolean enabled) {
        mCloudClient.setEventEnabled(id, enabled);
    }

    public void checkLibraryLoaded()
        throws ArInsightLibraryNotFoundException {
        if (!isLibLoaded()) {
            // The exception carries the algorithm manager's library path and version.
            throw new ArInsightLibraryNotFoundException(this.mAlgManager.libPath,
                this.mAlgManager.libVersion);
        }
    }

    void trackContentEvent(int viewId, String ingressAppKey) {
        String action = "识别";
        String category = "ar_recognitionMarker_success";
        // Records marker recognition first, then notifies the renderer with the key.
        trackEvent(viewId, category, action);
        this.mRenderer.onMarkerRecognized(ingressAppKey);
    }

    void setCurrentArCode(String scannedCode) {
        this.mRenderer.setCurrentArCode(scannedCode);
    }

    public void stopRecord() {
        this.mRenderer.stopRecord();
    }

    void setRecordState(int state) {
        this.mRenderer.setRecordState(state);
    }

    public void setLogFile(String logPath) {
        this.mCloudClient.setLogFile(logPath);
    }

    public void clearCloudCache() {
        this.mCloudClient.clearCache();
    }

    public void clearContextData(Context context) {
        // Marks the data cleared rather than removing it, so the context still counts as alive in
        // isAllActivityDestroyed. The algorithm manager and renderer are then cleared with no
        // context argument.
        int code = context.hashCode();
        if (this.mViewDataMap.size() == 0 ||
            this.mViewDataMap.get(code) == null) {
            LogUtil.w(TAG,
                "clear --> mContextViewDatas" +
                    " is null, " + context);
            return;
        }
        ArViewData currentViewData =
            this.mViewDataMap.get(code);
        currentViewData.mClear = true;
        currentViewData.mCurrentPid = null; // 当前展示的PID
        currentViewData.mRecognized = false;

        this.mAlgManager.clear();
        this.mRenderer.clear();
    }

    public Image getImage() {
        return this.mAlgManager.getImage();
    }

    int getAlgState() {
        return this.mAlgManager.getAlgState();
    }

    int[] getAlgSize() {
        return this.mAlgManager.getAlgSize();
    }

    InsightArDataManager getCloudClient() {
        return mCloudClient;
    }

    boolean isAllActivityDestroyed() {
        // The map gains entries in onContextBind and onContextStart and loses them only in
        // onContextDestroy, so this is true between the last destroy and the next bind.
        return mViewDataMap.size() == 0;
    }

    boolean isCloudReady() {
        return this.mCloudClient.isCloudReady();
    }

    public void startCloudRecord() {
        // Starting and stopping both reset the cloud client's state.
        this.mAlgManager.startCloudRecognition();
        this.mCloudClient.resetState();
    }

    public void stopCloudRecord() {
        this.mAlgManager.stopCloudRecognition();
        this.mCloudClient.resetState();
    }

    public void pauseAlg() {
        this.mRenderer.pause();
    }

    public void resumeAlg() {
        this.mAlgManager.resumeRecognition();
    }

    /**
     * 停止识别
     */
    void pauseRecognition() {
        this.mAlgManager.stopRecognition();
    }

    void setPreviewSize(int width, int imageHeight) {
        this.mCloudClient.setPreviewSize(width, imageHeight);
    }

    void handleRenderAndEvent(int viewId,
                              int textureId,
                              int arState,
                              int eventId,
                              String payload) {
        // Statistics are recorded first, then listener dispatch follows. Both look up the view by
        // viewId, which is the context hashCode.
        handleEventCode(viewId, eventId, payload);
        dispatchRenderMessage(viewId, textureId, arState, eventId, payload);
    }

    private void notifyRecordStatus(int errorCode) {
        if (mInsightListeners != null &&
            !mInsightListeners.isEmpty()) {
            for (ArLifecycleListener insightListener :
                mInsightListeners) {
                insightListener.onRenderException(errorCode);
            }
        }
    }

    private ArInsightRenderResult buildRenderResult(int arState, String errMsg) {
        // Maps five render states to error codes and fixed messages that replace errMsg; -2000000
        // gives code 28 and an out-of-memory text. Any other state returns a result with neither
        // code nor message set, so errMsg is not used.
        ArInsightRenderResult arRenderResult =
            new ArInsightRenderResult();
        String msg = errMsg;
        switch (arState) {
            case -1:
                arRenderResult.setErrorCode(25);
                msg =
                    "WARNING_LOW_RESOURCE_VERSION. " +
                        "The current resource version is " +
                        "lower than the SDK version";
                break;
            case -1000001:
                arRenderResult.setErrorCode(27);
                msg =
                    "ERROR_SCENE_FILE_BROKEN. Resource " +
                        "files are broken";
                break;
            case -1000000:
                msg =
                    "WARNING_GET_EMPTY_SCENE. Enter empty scene";
                arRenderResult.setErrorCode(26);
                break;
            case -2000000:
                arRenderResult.setErrorCode(28);
                msg =
                    "ERROR_OUT_OF_MEMORY. AR renderer is out " +
                        "of memory";
                break;
            case 1:
                arRenderResult.setErrorCode(24);
                msg =
                    "ERROR_HIGH_RESOURCE_VERSION. The current " +
                        "resource version is higher than the SDK version";
                break;
            default:
                return arRenderResult;
        }
        arRenderResult.setExceptionMessage(msg);
        return arRenderResult;
    }

    private void notifyRenderResult(int arState, String errMsg) {
        LogUtil.d(TAG,
            " onArRenderResult: " +
                "exceptionCode- " + arState + ", message: " + errMsg);
        if (mResultListeners != null &&
            !mResultListeners.isEmpty()) {
            for (OnArInsightResultListener resultListener :
                mResultListeners) {
                // A fresh result is built for each listener, so listeners do not share one object.
                ArInsightRenderResult arRenderResult =
                    buildRenderResult(arState, errMsg);
                resultListener.onArRenderResult(arRenderResult);
            }
        }
    }

    // 以"AR1-"开头的key
    private boolean isAr1Code(String ingressAppKey) {
        String pre = ingressAppKey.substring(0, "AR1-"
            .length());
        if (pre.equals("AR1-")) {
            return true;
        }
        return false;
    }

    // 将json中的各个字段作为通用事件上报
    private void trackCustomEvent(int viewId, String payload) {
        try {
            // Each top-level field becomes a value under "c_" plus its name;
            // {"score":10,"win":true} becomes {"c_score":"10","c_win":"true"}. A parse error drops
            // the whole event.
            JSONObject json = new JSONObject(payload);
            Map<String, String> values = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = getJsonValueAsString(json, key, json.get(key));
                values.put("c_" + key, value);
            }
            trackEventWithParams(viewId, "ar_content", "\u901a\u7528\u4e8b\u4ef6", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 识别结果处理
     *
     * @param viewId  contextId
     * @param mark    识别结果标记
     * @param type    类型
     * @param isCloud 是否云端识别
     */
    synchronized void trackRecognitionMarker(int viewId, String mark, int type, boolean isCloud) {
        // The pid is the part before the first "_": "123_front" gives "123". A mark whose first
        // part is empty, such as "_x" or "", is rejected.
        String[] ss = mark.split("_");
        if (ss.length == 0) {
            return;
        }
        String pid = ss[0];
        if (TextUtils.isEmpty(pid)) {
            LogUtil.e(TAG,
                "onProductRecognized failed by pid is null");
            return;
        }
        if (isAllActivityDestroyed()) {
            LogUtil.e(TAG,
                "onProductRecognized, " +
                    "but all activity has destroy");
            return;
        }
        ArViewData mCurrentData = mViewDataMap.get(viewId);
        if (mCurrentData == null) {
            LogUtil.e(TAG,
                "onProductRecognized," +
                    " but current activity has destroy");
            return;
        }
        ArShowData showData = mCurrentData.showData;
        if (showData != null) {
            String pid2 =
                showData.getPid();
            // A result whose pid matches the content already shown is ignored.
            if (pid2 != null && pid2.equals(pid)) {
                return;
            }
        }

        //构建数据回调
        final Reload3dEventMessage resultMessage =
            new Reload3dEventMessage(102, PRODUCT_TYPE_CODE);
        // ARCode results (type 1) are handled once until mCurrentPid is cleared by processShow,
        // reloadArData or clearContextData. The first cloud hit fetches event data and remembers
        // the code for location requests. A later cloud hit, or any local hit, goes through
        // requestArCodeById to the renderer instead.
        if (type == 1 && TextUtils.isEmpty(mCurrentData.mCurrentPid)) {
            if (isCloud && !mCurrentData.mRecognized) {
                mCurrentData.mRecognized = true;
                fetchArCodeData(resultMessage, mark);
                mCurrentArCode = mark;
            } else {
                requestArCodeById(mark);
            }
            trackRecognitionSuccess(viewId, mark, isCloud);
            mCurrentData.mCurrentPid = mark;
            return;
        }
        // Cloud marker results (type 2) post the pid directly unless the mark carries the network
        // prefix. mCurrentPid is set here, so the type 3 branch below cannot also run.
        if (isCloud && type == 2 && TextUtils.isEmpty(mCurrentData.mCurrentPid)) {
            mCurrentData.mCurrentPid = mark;
            String action = "识别";
            trackEvent(viewId, "ar_cloudRecMarker_success", action);
            if (mark.startsWith(NETWORK_PID_PREFIX)) {
                fetchEventById(mark, resultMessage);
                return;
            } else {
                resultMessage.setPid(ss[0]);
                mHandler.obtainMessage(MSG_EVENT, resultMessage).sendToTarget();
            }
        }
        if (isCloud && type == 3 && TextUtils.isEmpty(mCurrentData.mCurrentPid)) {

            // Cloud object results (type 3) carry JSON. Empty, negative-prefixed or "others" class
            // names are ignored without setting mCurrentPid, so a later result can still match. A
            // name such as "42_cup" posts pid "42".
            if (!TextUtils.isEmpty(mark) && StringUtil.isJson(mark)) {

                ObjectRecognizeResult recognizeResult =
                    JsonUtil.fromJson(mark,
                        ObjectRecognizeResult.class);

                if (recognizeResult == null) {
                    return;
                }
                String className = recognizeResult.getClassName();
                if (!TextUtils.isEmpty(className) &&
                    !className.startsWith(NEGATIVE_PID_PREFIX) &&
                    !className.equalsIgnoreCase(OTHERS_CLASS_NAME)
                ) {
                    mCurrentData.mCurrentPid = className;
                    if (className.startsWith(NETWORK_PID_PREFIX)) {
                        fetchEventById(className, resultMessage);
                    } else {
                        resultMessage.setPid(recognizeResult.getClassName().split("_")[0]);
                        mHandler.obtainMessage(MSG_EVENT, resultMessage).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * 展示AR内容
     *
     * @param context     AR容器上下文
     * @param displayData 展示数据
     * @param offline     是否离线
     * @param reload      是否重新加载
     */
    private void processShow(Context context,
                             ArShowData displayData,
                             boolean offline, boolean reload) {
        if (displayData == null) {
            ArBaseException.obtain("show ar data must not be null")
                .printStackTrace();
            return;
        }
        int code = context.hashCode();
        // Content is shown only for a context that was bound or started; otherwise the call is
        // logged and dropped.
        if (this.mViewDataMap.size() == 0 ||
            this.mViewDataMap.get(code) == null) {
            LogUtil.w(TAG,
                "mContextViewDatas is null, " + context);
            return;
        }
        ArViewData currentViewData =
            this.mViewDataMap.get(code);
        if (currentViewData == null) {
            currentViewData = new ArViewData();
            this.mViewDataMap.put(code, currentViewData);
        }
        LogUtil.d(TAG, "processShow: " + displayData.getAlgPath());
        // Resetting the clear flag lets algorithm-state statistics resume for this view.
        currentViewData.mClear = false;
        currentViewData.showData = displayData;
        currentViewData.mOffline = offline;
        trackEvent(code, "ar_" + "inTime", "\u65f6\u957f");
        // Offline mode loads only the local algorithm and scene. Online mode also passes the show
        // data JSON to the loader, loads the scene, caches extra info and checks resources
        // asynchronously. The check result returns as MSG_LOGIN_CHANGED and becomes the log
        // switch.
        if (offline) {
            this.mAlgManager.loadAlgorithm(context,
                displayData.getAlgPath(),
                reload);
            this.mRenderer.loadLocalScene(displayData
                .getScenePath());
        } else {
            this.mAlgManager.loadAlgorithm(context,
                displayData.getAlgPath(),
                getShowDataJson(displayData), reload);
            this.mRenderer.loadScene(displayData
                .getScenePath());
            if (displayData.getExtra() != null) {
                processExtra(displayData);
            }
            mResourceChecker.check(displayData
                    .getResourceParentPath(),
                new ResourceChecker.Callback() {
                    @Override
                    public void onResult(boolean available) {
                        mHandler.obtainMessage(
                            MSG_LOGIN_CHANGED, available)
                            .sendToTarget();
                    }
                });
        }
        // Cleared last, so the next recognition of a different pid may replace this content.
        currentViewData.mCurrentPid = null;
    }

    private void processExtra(ArShowData showData) {
        // Only non-empty extras are cached, stamped with the last event time stored by
        // resolveArCodeData.
        if (!TextUtils.isEmpty((String) showData.getExtra())) {
            cacheExtraInfo(mConfig
                .getLastEventTime(), (String) showData.getExtra());
        }
    }

    /**
     * arCode请求数据，结果通过
     * OnArInsightNetworkDataObtainCallback
     * 进行返回
     */
    private void requestArCodeData(String infoStr,
                                   OnArInsightNetworkDataObtainCallback<ArCodeResponse> listener) {
        // Passes true as the second argument, where requestArCodeById passes false.
        mCloudClient.requestArCode(infoStr, true, listener);
    }

    ArViewData getViewData(int viewId) {
        // Returns null when no context is bound or this view has no entry.
        if (isAllActivityDestroyed()) {
            LogUtil.w(TAG,
                "getCurrentArViewData," +
                    " but all activity have destroy");
            return null;
        }
        return mViewDataMap.get(viewId);
    }

    private void trackOpenSuccess(boolean isOffline) {
        String action = "打开";
        String category = "ar_open_" + "success";
        Map<String, String> values = new HashMap<>();
        values.put("timing",
            isOffline ? "1" : "2");
        EventTracker.trackSimpleEvent("",
            category,
            action);
    }

    private void createViewData(Context context,
                                boolean isOffline) {
        ArViewData data = new ArViewData();
        data.mOffline = isOffline;
        data.mCurrentPid = null; // 当前展示的PID
        int code = context.hashCode();
        // An existing entry, such as one made in onContextBind, is kept, and the new flag is
        // discarded.
        if (this.mViewDataMap.get(code) == null) {
            this.mViewDataMap.put(code, data);
        }
    }

    private void linkToUrl(String infoStr) {
        // Re-parses the response with the URL payload type. Null data or an empty URL is only
        // logged; otherwise an open-URL message with no JSON is posted.
        Type type = new TypeToken<ArCodeResponse<ArCodeResponse.UrlData>>() {
        }.getType();
        ArCodeResponse data =
            (ArCodeResponse) JsonUtil.fromJson(infoStr, type);
        if (data == null) {
            LogUtil.e(TAG,
                "Cannot Link to null URL data");
            return;
        }
        ArCodeResponse.UrlData urlData = (ArCodeResponse.UrlData) data.getData();
        if (urlData == null || TextUtils.isEmpty(urlData.getUrl())) {
            LogUtil.e(TAG,
                "Cannot Link to empty URL");
            return;
        }
        OpenUrl3dEventMessage openUrlMessage =
            new OpenUrl3dEventMessage(108, 271);
        openUrlMessage.setOpenUrl(urlData.getUrl());
        openUrlMessage.setOpenJson(null);
        mHandler.obtainMessage(MSG_EVENT, openUrlMessage).sendToTarget();
    }

    private void syncRemoteConfig() {
        // Sends the current time and app key. A failure is ignored and the current config is kept.
        long requestTime =
            System.currentTimeMillis();
        CloudRequest request = new CloudRequest(requestTime,
            mConfig.getAppKey());
        request.send(new RequestListener() {
            @Override
            public void onRequestFailed(RequestHandle handle, int statusCode, String msg) {
            }

            @Override
            public void onRequestSuccess(RequestHandle handle, Object entity) {
                ArMeta meta = (ArMeta) entity;
                if (meta == null) {
                    return;
                }
                // On success, tracking, stats, server config, recognition mode, upload config and
                // certificates are replaced. The recognition mode set here decides the cloud
                // branches in requestRecoData, dispatchRenderMessage and onContextStart.
                EventTracker.setEnabled(meta.isTrackEnabled());
                mConfig.setStatsEnabled(meta.isStatsEnabled());
                mConfig
                    .setServerConfig(meta.getServerConfig());
                mConfig.setRecoMode(meta.getRecoMode());
                mConfig.setUploadConfig(meta.getUploadConfig());
                CertCache.getInstance()
                    .updateCert(meta
                            .getCertKey(),
                        meta.getCertData(),
                        mContext);
            }
        });
    }

    private void requestArCodeById(final String scannedCode) {
        // Makes sure a token exists before the request, sharing it with the cached ARCode and
        // extra info.
        String token = mConfig.getToken();
        if (TextUtils.isEmpty(token)) {
            token = CommonUtil.generateToken();
            mConfig.setToken(token);
        }
        mCloudClient.requestArCode(scannedCode, false,
            new OnArInsightNetworkDataObtainCallback<ArCodeResponse>() {
                @Override
                public void onNetworkDataSucc(ArCodeResponse data) {
                    // The renderer receives the id and scan content with code 0 on success, nulls
                    // with code 0 for an empty response, and the error code and message on
                    // failure.
                    if (data == null) {
                        mRenderer.onArCodeResult(null,
                            null,
                            0, null);
                    } else {
                        mRenderer.onArCodeResult(data.getId(),
                            data.getScanContent(),
                            0, null);
                    }
                }

                @Override
                public void onNetworkDataError(int errCode, String errMsg) {
                    LogUtil.e(TAG,
                        "ARCode onNetworkDataError: "
                            + errCode
                            + " -> " + errMsg);
                    mRenderer.onArCodeResult(null,
                        null, errCode, errMsg);
                }
            });
    }

    private void clearViewData(Context context) {
        if (mViewDataMap != null &&
            mViewDataMap.get(context.hashCode()) != null) {
            ArViewData currentViewData =
                mViewDataMap.get(context.hashCode());
            // Only the recognition flag is reset; the pid and show data stay.
            currentViewData.mRecognized = false;
        }
    }

    private void releaseCloud() {
        this.mCloudClient.reset();
    }

    /**
     * This method is internal
     *
     * @return ArDataManager
     */
    public static ArDataManager getInstance() {
        // Created lazily on first call. The constructor sets nothing, so initInsightAr must run
        // before other instance methods.
        if (sInstance == null) {
            sInstance = new ArDataManager();
        }
        return sInstance;
    }

    private void initDownloadEngine() {
        DownloadEngine.getInstance()
            .init(mContext);
    }

    private void logLibVersions() {
        int algVersion = this.mAlgManager.getLibVersion();
        int renderVersion =
            this.mRenderer.getLibVersion();
        String SDKVersionMsg = "-ar- libs version "
            + ((algVersion & 0xFF000000) >> 24)
            + "."
            + ((algVersion & 0xFF0000) >> 16)
            + "."
            + ((algVersion & 0xFF00) >> 8)
            + "."
            + (algVersion & 0xFF) +
            "  |  " + ((renderVersion & 0xFF000000) >> 24)
            + "."
            + ((renderVersion & 0xFF0000) >> 16)
            + "."
            + ((renderVersion & 0xFF00) >> 8)
            + "."
            + (renderVersion & 0xFF);
        LogUtil.i(TAG,
            SDKVersionMsg);
    }

    private void reportArCodeInfo() {
        ArCodeInfo info = mCloudClient.getCachedArCodeInfo();
        // Returns silently when nothing is cached. Otherwise the cachable flag is overwritten from
        // the config before the info is sent to the renderer.
        if (info == null) {
            return;
        }
        boolean cachable =
            !mConfig.isCacheDisabled();
        info.setCachable(cachable);
        this.mRenderer.sendArCodeInfo(info);
    }

    private void reportExtraInfo() {
        ExtraInfo extraInfo = mCloudClient.getCachedExtraInfo();
        if (extraInfo == null) {
            return;
        }
        boolean cachable =
            !mConfig.isCacheDisabled();
        extraInfo.setCachable(cachable);
        // Extra info is sent to the renderer as JSON under EXTRA_INFO_KEY.
        String extraInfoStr = JsonUtil.toJson(extraInfo);
        this.mRenderer.sendContentInfo(EXTRA_INFO_KEY,
            extraInfoStr);
    }

}
