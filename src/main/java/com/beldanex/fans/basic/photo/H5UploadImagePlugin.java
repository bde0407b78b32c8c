/*
 * Serves two calls from an H5 page: downloadImage fetches an image by ID or path and returns its
 * bytes as Base64, and uploadToMediaService uploads Base64 data or a local file and returns the
 * cloud ID and public URL. Both read their parameters from the H5Event and derive a business tag
 * through genDefaultBiz and getAppId. They then reject bad input at once, and only after that hand
 * the work to a Runnable on Utils.execute. That Runnable builds a MultimediaImageService request
 * whose callback reports back through the H5BridgeContext. Paths are resolved by decodeToPath and
 * vetted against the upload allowlist that ConfigMgr provides.
 */
package com.beldanex.fans.basic.photo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadOption;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageLoadRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUpRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CutScaleType;
import com.alipay.android.phone.mobilecommon.multimedia.utils.Utils;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandlerUtil;
import com.alipay.mobile.nebula.util.H5ImageUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.beldanex.fans.basic.photo.config.ConfigMgr;
import com.beldanex.fans.basic.photo.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Has no instance state; every member is static, so the handlers share only the constants and
 * private helpers below.
 */
public class H5UploadImagePlugin {


    public static final String TAG = "H5UploadImage";
    /**
     * These are the recognised values of the upload's dataType parameter, and DATA_URL is also its
     * default; any other value leaves the request with neither a path nor file data.
     */
    private static final String DATA_URL = "dataURL";
    private static final String FILE_URL = "fileURL";
    private static final String LOCAL_ID_URL = "localID";

    /**
     * 获取metadata appId
     */
    private static String getAppId(H5Event event) {
        // Tries four sources in a fixed order and stops at the first non-empty one: the page param
        // appId, then MINI-PROGRAM-WEB-VIEW-TAG, then the page data's appId, then parentAppId.
        // With no page at all, it goes straight to the fallback.
        String appId = null;
        if (event.getH5page() != null) {
            appId = H5Utils.getString(event.getH5page().getParams(), "appId");

            if (TextUtils.isEmpty(appId)) {
                appId = H5Utils.getString(event.getH5page().getParams(), "MINI-PROGRAM-WEB-VIEW-TAG");
                Logger.debug(TAG, "Get APP_ID path2 = " + appId);
            }
            if (TextUtils.isEmpty(appId) && event.getH5page().getPageData() != null) {
                appId = event.getH5page().getPageData().getAppId();
                Logger.debug(TAG, "Get APP_ID path3 = " + appId);
            }
            if (TextUtils.isEmpty(appId) && event.getH5page().getParams() != null) {
                appId = H5Utils.getString(event.getH5page().getParams(), "parentAppId");
                Logger.debug(TAG, "Get APP_ID path4 = " + appId);
            }
        }
        // This fallback means the result is never empty, so genDefaultBiz always has something to
        // put after its "APM_" prefix.
        if (TextUtils.isEmpty(appId)) {
            Logger.debug(TAG, "mock appId!");
            appId = "MOCK_APP_ID";
        }
        return appId;
    }

    /**
     * 根据传入的字符串 如果参数为空、"apm-h5" 或者 "NebulaBiz"则替换为"APM_appId"
     */
    private static String genDefaultBiz(H5Event event, String biz) {
        // For example, with appId "X", an empty biz, "NebulaBiz", "NEBULABIZ" or "apm-H5" all
        // become "APM_X", because the match ignores case; a value such as "chat" comes back
        // unchanged.
        if (TextUtils.isEmpty(biz)) {
            return "APM_" + getAppId(event);
        }
        if (biz.equalsIgnoreCase("apm-h5") || biz.equalsIgnoreCase("NebulaBiz")) {
            return "APM_" + getAppId(event);
        }
        return biz;
    }

    private static int dip2px(float dipValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 240 dp
        // gives 360.5, which becomes 360. If the context or resources lookup throws, it returns 0.
        int ret = 0;
        try {
            final float scale = Utils.getContext().getResources().getDisplayMetrics().density;
            ret = (int) (dipValue * scale + 0.5f);
        } catch (Exception e) {
            Logger.warn(TAG, "dip2px error, dipValue: " + dipValue, e);
        }
        return ret;
    }

    /**
     * 根据图片ID获取图片数据
     *
     * @param event         H5Event
     * @param bridgeContext H5BridgeContext
     */
    @SuppressWarnings("unused")
    public static void downloadImage(final H5Event event, final H5BridgeContext bridgeContext) {
        // Defaults apply when the page omits a key: a 240 x 240 dp box, quality 80 and match mode
        // 0.
        final String multimediaID = H5Utils.getString(event.getParam(), "multimediaID", "");
        final int width = H5Utils.getInt(event.getParam(), "width", 240);
        final int height = H5Utils.getInt(event.getParam(), "height", 240);
        // The default "NebulaBiz" is always rewritten to "APM_" plus the app ID, so only a
        // page-supplied tag passes through unchanged.
        final String business = genDefaultBiz(event, H5Utils.getString(event.getParam(), "business", "NebulaBiz"));
        final int match = H5Utils.getInt(event.getParam(), "match", 0);

        final int quality = H5Utils.getInt(event.getParam(), "quality", 80);

        // An empty ID is rejected on the calling thread, before any background work is queued.
        if (TextUtils.isEmpty(multimediaID)) {
            Logger.error(TAG, "invalid multimediaID");
            bridgeContext.sendError(event, H5Event.Error.INVALID_PARAM);
            return;
        }

        // Everything below runs on the background executor, so the page receives its answer only
        // through the callbacks or the sendError calls inside.
        Utils.execute(new Runnable() {
            @Override
            public void run() {
                MultimediaImageService multimediaImageService = (MultimediaImageService) Utils.getService(MultimediaImageService.class);
                if (multimediaImageService == null) {
                    return;
                }

                APImageLoadRequest request = new APImageLoadRequest();
                // This asks for the raw image bytes in the callback; onSucc reads them from
                // imageData and encodes them.
                request.withImageDataInCallback = true;
                // Only values from 30 to 80 pass through; for example, 95 or 10 both fall back to
                // 80.
                if (29 < quality && quality < 81) {
                    request.setQuality(quality);
                } else {
                    request.setQuality(80);
                }

                // Modes 0 and 1 and any unknown value keep the aspect ratio. Mode 2 does no
                // scaling or cutting, 3 cuts to the exact size and 4 uses smart cropping.
                switch (match) {
                    case 0:
                        request.cutScaleType = CutScaleType.KEEP_RATIO;
                        break;
                    case 1:
                        request.cutScaleType = CutScaleType.KEEP_RATIO;
                        break;
                    case 2:
                        request.cutScaleType = CutScaleType.NONE;
                        break;
                    case 3:
                        request.cutScaleType = CutScaleType.AUTO_CUT_EXACTLY;
                        break;
                    case 4:
                        request.cutScaleType = CutScaleType.SMART_CROP;
                        break;
                    default:
                        request.cutScaleType = CutScaleType.KEEP_RATIO;
                        break;
                }

                request.path = decodeToPath(multimediaID);
                // The allowlist check applies only when the decoded value looks local, meaning it
                // starts with "/" or "file:" or exists on disk. A cloud ID that is not a file path
                // goes to the service unchecked.
                if (isLocalPath(request.path) && !checkUploadPath(request.path)) {
                    H5Log.e(TAG, "forbidden with invalid path!!!, path=" + request.path);
                    bridgeContext.sendError(event, H5Event.Error.FORBIDDEN);
                    return;
                }
                // The page gives sizes in dp, and the service receives device pixels.
                request.width = dip2px(width);
                request.height = dip2px(height);
                request.callback = new APImageDownLoadCallback() {
                    @Override
                    public void onSucc(APImageDownloadRsp acImageDownloadRsp) {
                        if (bridgeContext != null) {
                            JSONObject jsonObject = new JSONObject();
                            // A missing response or missing bytes is reported as error "3" through
                            // sendBridgeResult, the same channel as success, not through
                            // sendError.
                            if (acImageDownloadRsp == null || acImageDownloadRsp.imageData == null) {
                                jsonObject.put("error", "3");
                                jsonObject.put("message", "download error");
                            } else {
                                try {
                                    // NO_WRAP yields a single line of Base64 with no embedded
                                    // newlines, unlike the DEFAULT flag used in imageToBase64.
                                    String bitmapString = Base64.encodeToString(acImageDownloadRsp.imageData, Base64.NO_WRAP);
                                    jsonObject.put("data", bitmapString);
                                } catch (Throwable t) {
                                    H5Log.e(TAG, t);
                                    jsonObject.put("error", "3");
                                    jsonObject.put("message", "download error");
                                }
                            }
                            bridgeContext.sendBridgeResult(jsonObject);
                        }
                    }

                    @Override
                    public void onProcess(String s, int i) {

                    }

                    @Override
                    public void onError(APImageDownloadRsp acImageDownloadRsp, Exception e) {

                        // If the response carries no retmsg, the page receives an empty JSON
                        // object.
                        JSONObject jsonObject = new JSONObject();
                        if (acImageDownloadRsp != null && acImageDownloadRsp.getRetmsg() != null) {
                            jsonObject.put("error", acImageDownloadRsp.getRetmsg().getCode());
                            jsonObject.put("message", acImageDownloadRsp.getRetmsg().getMsg());
                        }
                        if (bridgeContext != null) {
                            bridgeContext.sendBridgeResult(jsonObject);
                        }
                    }
                };
                multimediaImageService.loadImage(request, business);
            }
        });
    }

    /**
     * Reads the file into a buffer sized by available() and encodes it with DEFAULT flags. It
     * returns null for an empty path or when any exception is thrown while reading.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream in = null;
        byte[] data = null;
        String result = null;
        //读取图片字节数组
        try {
            in = new FileInputStream(path);
            data = new byte[in.available()];
            in.read(data);
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 上传图片到多媒体服务
     *
     * @param event         H5Event
     * @param bridgeContext H5BridgeContext
     */
    @SuppressWarnings("unused")
    public static void uploadToMediaService(final H5Event event, final H5BridgeContext bridgeContext) {
        // Defaults: dataType is dataURL, compress is 4, publicDomain is false and timeout4Upload
        // is -1, which leaves the request's timeout untouched.
        final String data = H5Utils.getString(event.getParam(),
                "data", "");
        final String business = genDefaultBiz(event, H5Utils.getString(event.getParam(), "business", "NebulaBiz"));
        final int compress = H5Utils.getInt(event.getParam(), "compress", 4);
        final String dataType = H5Utils.getString(event.getParam(), "dataType", DATA_URL);
        final boolean setPublic = H5Utils.getBoolean(event.getParam(), "publicDomain", false);
        final int timeout = H5Utils.getInt(event.getParam(), "timeout4Upload", -1);
        // If extraHeaders cannot be converted to a Map, the exception is only logged, and the
        // upload proceeds with the null map and therefore without extra headers.
        JSONObject extraHeadersStr = H5Utils.getValue(event.getParam(), "extraHeaders", new JSONObject());
        Map extraHeaders = null;
        try {
            extraHeaders = JSONObject.toJavaObject(extraHeadersStr, Map.class);
        } catch (Exception exp) {
            Logger.debug(TAG, "parse  extraHeaders exp= " + exp.toString());
        }

        // The page URL comes from the "url" param, or from "u" if that is empty. It stays empty
        // when there is no page, and checkImageUpHost then judges that empty string.
        String mPageUrl = "";
        if (event.getH5page() != null) {
            mPageUrl = H5Utils.getString(event.getH5page().getParams(), "url");
            if (TextUtils.isEmpty(mPageUrl)) {
                mPageUrl = H5Utils.getString(event.getH5page().getParams(), "u");
            }
        }

        // For long payloads only the length is logged, so a large Base64 image does not land in
        // the log.
        if (!TextUtils.isEmpty(data) && data.length() > 500) {
            Logger.debug(TAG, "upload data len " + data.length() + " business:" + business + " compress:" + compress + ";mPageUrl=" + mPageUrl);
        } else {
            Logger.debug(TAG, "upload data " + data + " business:" + business + " compress:" + compress + ";mPageUrl=" + mPageUrl);
        }
        if (TextUtils.isEmpty(data)) {
            H5Log.e(TAG, "invalid param, data is empty or null");
            bridgeContext.sendError(event, H5Event.Error.INVALID_PARAM);
            return;
        }

        //前缀校验
        if (!ConfigMgr.get().getUpConfig().checkImageUpHost(mPageUrl)) {
            H5Log.e(TAG, "forbidden with invalid pageUrl!!!");
            bridgeContext.sendError(event, H5Event.Error.FORBIDDEN);
            return;
        }

        // extraHeaders is assigned twice, so it is not effectively final; the anonymous Runnable
        // needs this single-assignment copy to capture it.
        final Map extraHeaders1 = extraHeaders;
        Utils.execute(new Runnable() {
            @Override
            public void run() {
                MultimediaImageService multimediaImageService = (MultimediaImageService) Utils.getService(MultimediaImageService.class);
                if (multimediaImageService == null) {
                    H5Log.e(TAG, "multimediaImageService == null");
                    return;
                }

                APImageUpRequest apImageUpRequest = new APImageUpRequest();
                APImageUploadOption option = new APImageUploadOption();
                // compress 0 to 5 selects low, middle, high, original, default or WebP quality;
                // any other value gets the default.
                if (compress == 0) {
                    option.setQua(APImageUploadOption.QUALITITY.LOW);
                } else if (compress == 1) {
                    option.setQua(APImageUploadOption.QUALITITY.MIDDLE);
                } else if (compress == 2) {
                    option.setQua(APImageUploadOption.QUALITITY.HIGH);
                } else if (compress == 3) {
                    option.setQua(APImageUploadOption.QUALITITY.ORIGINAL);
                } else if (compress == 4) {
                    option.setQua(APImageUploadOption.QUALITITY.DEFAULT);
                } else if (compress == 5) {
                    option.setQua(APImageUploadOption.QUALITITY.WEBP);
                } else {
                    option.setQua(APImageUploadOption.QUALITITY.DEFAULT);
                }
                apImageUpRequest.option = option;
                apImageUpRequest.option.setPublic = setPublic;
                // Only a positive timeout is applied, so the default -1 and zero both leave the
                // service's own timeout.
                if (timeout > 0) {
                    apImageUpRequest.setTimeout(timeout);
                }
                apImageUpRequest.callback = new APImageUploadCallback() {
                    @Override
                    public void onProcess(APMultimediaTaskModel apMultimediaTaskModel, int i) {

                    }

                    @Override
                    public void onStartUpload(APMultimediaTaskModel apMultimediaTaskModel) {
                    }

                    @Override
                    public void onCompressSucc(Drawable drawable) {
                    }

                    @Override
                    public void onSuccess(APImageUploadRsp apImageUploadRsp) {
                        JSONObject jsonObject = new JSONObject();
                        String cloudID = "";
                        String url = "";
                        // Both keys are always sent; a missing cloud ID or public URL is reported
                        // as an empty string rather than being omitted.
                        if (apImageUploadRsp != null && apImageUploadRsp.getTaskStatus() != null && apImageUploadRsp.getTaskStatus().getCloudId() != null) {
                            cloudID = apImageUploadRsp.getTaskStatus().getCloudId();
                        }

                        if (apImageUploadRsp != null) {
                            if (!TextUtils.isEmpty(apImageUploadRsp.getPublicUrl())) {
                                url = apImageUploadRsp.getPublicUrl();
                            }
                        }

                        jsonObject.put("multimediaID", cloudID);
                        jsonObject.put("publicUrl", url);
                        Logger.debug(TAG, "multimediaID:" + cloudID + ", url: " + url);
                        if (bridgeContext != null) {
                            bridgeContext.sendBridgeResult(jsonObject);
                        }
                    }

                    @Override
                    public void onError(APImageUploadRsp apImageUploadRsp, Exception e) {
                        // As with download, a response without retmsg produces an empty JSON
                        // object.
                        if (bridgeContext != null) {
                            JSONObject jsonObject = new JSONObject();
                            if (apImageUploadRsp != null && apImageUploadRsp.getRetmsg() != null) {
                                jsonObject.put("error", apImageUploadRsp.getRetmsg().getCode());
                                jsonObject.put("message", apImageUploadRsp.getRetmsg().getMsg());
                            }
                            bridgeContext.sendBridgeResult(jsonObject);
                        }
                    }
                };

                // Both fileURL and localID are decoded to a path, and unlike download the
                // allowlist check runs on every decoded path, whether or not it looks local.
                if (TextUtils.equals(FILE_URL, dataType) || TextUtils.equals(LOCAL_ID_URL, dataType)) {
                    apImageUpRequest.path = decodeToPath(data);
                    if (!checkUploadPath(apImageUpRequest.path)) {
                        H5Log.e(TAG, "forbidden with invalid path!!!, path=" + apImageUpRequest.path);
                        bridgeContext.sendError(event, H5Event.Error.FORBIDDEN);
                        return;
                    }
                } else if (TextUtils.equals(DATA_URL, dataType)) {
                    try {
                        Bitmap bitmap = H5ImageUtil.base64ToBitmap(data);
                        apImageUpRequest.width = bitmap.getWidth();
                        apImageUpRequest.height = bitmap.getHeight();
                        apImageUpRequest.fileData = Base64.decode(data.getBytes(), Base64.DEFAULT);
                    } catch (Throwable t) {
                        bridgeContext.sendError(event, H5Event.Error.INVALID_PARAM);
                        return;
                    }
                }

                // Each usable header goes into a Bundle attached to the upload option; the rules
                // for skipping entries are stated in the loop.
                if (extraHeaders1 != null && !extraHeaders1.isEmpty()) {
                    Bundle bundle = new Bundle();
                    Set<String> keySet = extraHeaders1.keySet();
                    for (String key : keySet) {
                        // Every header value is converted to String, and empty keys or values are
                        // skipped; sendExtras is set whenever the map is non-empty, even if no
                        // entry was added.
                        Object rawVal = extraHeaders1.get(key);
                        String val = rawVal == null ? null : String.valueOf(rawVal);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                            bundle.putString(key, val);
                            Logger.debug(TAG, "handleUploadVoice add extra key=" + key + ";val=" + val);
                        }
                    }
                    apImageUpRequest.option.sendExtras = true;
                    apImageUpRequest.option.setBundle(bundle);
                }
                // The business tag from genDefaultBiz goes to the service alongside the request.
                multimediaImageService.uploadImage(apImageUpRequest, business);
            }
        });
    }

    private static String decodeToPath(String data) {
        String retVal;
        if (data != null && data.startsWith("https://resource/")) {
            retVal = H5ResourceHandlerUtil.apUrlToFilePath(data);
        } else {
            retVal = ((APMToolService) Utils.getService(APMToolService.class)).decodeToPath(data);
        }
        return retVal;
    }

    /**
     * Both handlers use this single allowlist from ConfigMgr, so changing it affects download and
     * upload alike.
     */
    private static boolean checkUploadPath(String path) {
        return ConfigMgr.get().getUpConfig().checkUploadPath(path);
    }

    private static boolean isLocalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("/") || path.startsWith("file:") || new File(path).exists();
    }
}
