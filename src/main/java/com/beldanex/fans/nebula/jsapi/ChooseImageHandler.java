/*
 * Lets a web page pick photos from the album, take one with the camera, or choose between the two
 * in a list dialog, and sends the paths and sizes back over the bridge. handleEvent first asks for
 * the storage-read permission. Only when it is granted does onChooseImageCalled read the options,
 * store the camera settings in fields and route to goSelectPhoto, takePicture or userSelect. Each
 * route registers a listener field whose callback builds the reply through genJsonObject or
 * notifyFail. The option fields are overwritten on every call, so the latest request's settings
 * apply to a later capture.
 */
package com.beldanex.fans.nebula.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.dialog.AUListDialog;
import com.alipay.mobile.antui.dialog.PopMenuItem;
import com.alipay.mobile.beehive.capture.modle.MediaInfo;
import com.alipay.mobile.beehive.capture.service.CaptureListener;
import com.alipay.mobile.beehive.capture.service.CaptureService;
import com.alipay.mobile.beehive.plugins.utils.BeeH5PluginLogger;
import com.alipay.mobile.beehive.plugins.utils.GeneralUtils;
import com.alipay.mobile.beehive.plugins.utils.H5ParamParser;
import com.alipay.mobile.beehive.plugins.utils.PathToLocalUtil;
import com.alipay.mobile.beehive.service.PhotoInfo;
import com.alipay.mobile.beehive.service.PhotoSelectListener;
import com.alipay.mobile.beehive.util.MicroServiceUtil;
import com.alipay.mobile.framework.permission.RequestPermissionsResultCallback;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.photo.FansPhotoManager;
import com.beldanex.fans.nebula.EventHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChooseImageHandler implements EventHandler {

  public static final String METHOD_CHOOSE_IMAGE = "selectPhoto";

  /**
   * Both the default photo count when "count" is absent and the upper limit; a larger count is
   * rejected as an invalid parameter.
   */
  private static final int FANS_MAX_SELECT = 9;

  private static final String KEY_SOURCE_TYPE = "sourceType";
  private static final String KEY_SIZE_TYPE = "sizeType";
  private static final String KEY_MAX_PHOTO_COUNT = "count";
  private static final String KEY_INIT_TO_FRONT_CAMERA = "useFrontCamera";
  private static final String KEY_IMAGE_BEAUTY_LEVEL = "beautyLevel";
  private static final String KEY_ENABLE_SET_BEAUTY = "enableSetBeauty";
  private static final String KEY_ENABLE_SET_FILTER = "enableSetFilter";
  private static final String KEY_ENABLE_SET_MASK = "enableSetMask";

  /** 拍摄 */
  private static final String SOURCE_TYPE_CAMERA = "camera";
  /** 相册 */
  private static final String SOURCE_TYPE_ALBUM = "album";
  /** 原图 */
  private static final String SIZE_ORIGINAL = "original";
  /** 压缩 */
  private static final String SIZE_COMPRESSED = "compressed";

  /**
   * The same business id is passed to both the capture service and the photo picker.
   */
  private static final String PHOTO_SELECT_PLUGIN_BUSINESS_ID = "beehive_photo_select_plugin";

  private static final String TAG = "ChooseImageHandler";

  /**
   * With no sourceType given, only the album picker is opened.
   */
  private static final String[] DEFAULT_SOURCE_TYPE = {SOURCE_TYPE_ALBUM};

  /**
   * By default both sizes are allowed, which leaves compression off, because compression needs
   * exactly one "compressed" entry.
   */
  private static final String[] DEFAULT_SIZE_TYPE = {SIZE_ORIGINAL, SIZE_COMPRESSED};

  /**
   * Holds the picker callback for the current request and is set back to null once the picker
   * answers.
   */
  private PhotoSelectListener mPhotoSelectListener;

  private CaptureListener mCaptureListener;

  /** 是否指定前置摄像摄像头，默认后置 */
  private boolean initToFrontCamera;
  /** 美颜级别 */
  private float beautyImageLevel;
  /** 是否支持设置美颜 */
  private boolean enableSetBeauty;
  /** 是否支持设置滤镜 */
  private boolean enableSetFilter;
  /** 是否支持设置贴纸 */
  private boolean enableSetMask;

  public ChooseImageHandler() {}

  @Override
  public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
    try {
      JSONObject param = event.getParam();
      // A missing or empty parameter object is rejected before any permission prompt.
      if (param == null || param.isEmpty()) {
        Helper.setInvalidParameterResult(bridgeContext);
        return true;
      }
      Activity activity = bridgeContext.getActivity();
      // Outside an H5Activity no permission request is made and the call is answered as unexpected.
      if (activity != null && activity instanceof H5Activity) {
        H5Activity h5Activity = (H5Activity) bridgeContext.getActivity();
        // Storage read permission is requested on every call, including camera-only requests.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        h5Activity.requestPermissions(permissions, 0, new RequestPermissionsResultCallback() {
          @Override
          public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // A grant result of 0 is PackageManager.PERMISSION_GRANTED, and request code 0 matches
            // the code passed to requestPermissions above. Any other outcome answers with error 13
            // and a message asking for album access.
            if (null != grantResults && grantResults.length > 0 && grantResults[0] == 0 && requestCode == 0) {
              onChooseImageCalled(event, bridgeContext);
            } else {
              Helper.setResult(bridgeContext, 13, "“鲸探”想访问你的“相册”，“鲸探”需要你的同意，才能访问相册");
            }
          }
        });
      } else {
        Helper.setUnexpectedResult(bridgeContext);
      }
    } catch (Exception e) {
      // Any exception while setting up the request still produces a bridge reply.
      Helper.setUnexpectedResult(bridgeContext);
    }
    // Returns true on every path, so this handler always consumes the event even when it answers
    // with an error.
    return true;
  }

  private void onChooseImageCalled(H5Event event, H5BridgeContext bridgeContext) {
    // The parameters are read again here because this runs later, from the permission callback.
    JSONObject param = event.getParam();

    String[] sourceTypes = H5ParamParser.getStringArr(param, KEY_SOURCE_TYPE, DEFAULT_SOURCE_TYPE);
    String[] sizeTypes = H5ParamParser.getStringArr(param, KEY_SIZE_TYPE, DEFAULT_SIZE_TYPE);
    boolean isCompressImage;
    // Compression is turned on only for a single case-insensitive "compressed" entry; for example,
    // ["original","compressed"] keeps it off.
    if (null != sizeTypes && sizeTypes.length == 1 && sizeTypes[0].equalsIgnoreCase(SIZE_COMPRESSED)) {
      isCompressImage = true;
    } else {
      isCompressImage = false;
    }

    // These fields are read later by takePicture, and beautyImageLevel by goSelectPhoto.
    initToFrontCamera = H5ParamParser.getBoolean(param, KEY_INIT_TO_FRONT_CAMERA);

    beautyImageLevel = H5ParamParser.getFloat(param, KEY_IMAGE_BEAUTY_LEVEL);
    // Each beauty, filter and mask switch is on unless the page sets it to false.
    enableSetBeauty = H5ParamParser.getBoolean(param, KEY_ENABLE_SET_BEAUTY, true);
    enableSetFilter = H5ParamParser.getBoolean(param, KEY_ENABLE_SET_FILTER, true);
    enableSetMask = H5ParamParser.getBoolean(param, KEY_ENABLE_SET_MASK, true);

    int maxSelect = H5ParamParser.getInt(param, KEY_MAX_PHOTO_COUNT, FANS_MAX_SELECT);
    // Only the upper bound is checked here; a missing count falls back to 9.
    if (maxSelect > FANS_MAX_SELECT) {
      Helper.setInvalidParameterResult(bridgeContext);
      return;
    }

    // Two or more source types show the chooser; an empty array is an invalid parameter.
    if (sourceTypes.length == 0) {
      Helper.setInvalidParameterResult(bridgeContext);
    } else if (sourceTypes.length > 1) {
      userSelect(event, bridgeContext, maxSelect, isCompressImage);
    } else if (TextUtils.equals(SOURCE_TYPE_ALBUM, sourceTypes[0])) {
      goSelectPhoto(bridgeContext, maxSelect, isCompressImage);
    } else if (TextUtils.equals(SOURCE_TYPE_CAMERA, sourceTypes[0])) {
      takePicture(bridgeContext);
    } else {
      Helper.setInvalidParameterResult(bridgeContext);
    }
  }

  private void userSelect(H5Event event, H5BridgeContext bridgeContext, int maxSelect, boolean isCompressImage) {
    ArrayList<PopMenuItem> dataList = new ArrayList<>();
    Resources resources = GeneralUtils.getBeehiveBundleResources();
    String selectPhotoText = resources.getString(R.string.h5p_select_photo_from_album);
    String selectCameraText = resources.getString(R.string.h5p_take_picture);
    // Items are added in the order the click listener relies on: position 0 opens the album and
    // position 1 opens the camera.
    dataList.add(new PopMenuItem(selectPhotoText));
    dataList.add(new PopMenuItem(selectCameraText));
    AUListDialog dialog = new AUListDialog(dataList, event.getActivity());
    // Dismissing the dialog without choosing answers with error 6 and the user-cancelled message.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        notifyFail(bridgeContext, 6, "用户取消");
      }
    });
    dialog.setOnItemClickListener(new AUListDialog.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        switch (position) {
          case 0:
            goSelectPhoto(bridgeContext, maxSelect, isCompressImage);
            break;
          case 1:
            takePicture(bridgeContext);
            break;
        }
      }
    });
    dialog.show();
  }

  private void takePicture(final H5BridgeContext bridgeContext) {
    mCaptureListener = new CaptureListener() {

      @Override
      public void onAction(boolean isCancel, MediaInfo mediaInfo) {
        if (!isCancel) {
          if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.path)) {
            List<String> pathList = new LinkedList<>();
            pathList.add(mediaInfo.path);

            List<PhotoInfo> photoList = new LinkedList<>();
            PhotoInfo photoInfo = new PhotoInfo(mediaInfo.path);
            photoInfo.setPhotoSize(mediaInfo.mediaFileSize);
            // At a rotation of 90 or 270 the width and height are swapped on the MediaInfo itself
            // so the reported size matches the upright image. For example, 4000x3000 at 90 becomes
            // width 3000 and height 4000.
            if (mediaInfo.rotation == 90 || mediaInfo.rotation == 270) {
              int temp = mediaInfo.widthPx;
              mediaInfo.widthPx = mediaInfo.heightPx;
              mediaInfo.heightPx = temp;
            }
            photoInfo.setPhotoHeight(mediaInfo.heightPx);
            photoInfo.setPhotoWidth(mediaInfo.widthPx);
            photoList.add(photoInfo);

            notifyTakePhotoSuccess(bridgeContext, pathList, mediaInfo.isTakenByFrontCamera, photoList);
          } else {
            Helper.setUnexpectedResult(bridgeContext);
          }
        } else {
          notifyFail(bridgeContext, 6, "用户取消");
        }
        // Cleared after every outcome so the finished listener is not kept.
        mCaptureListener = null;
      }
    };

    // Options for the capture service. cameraFacing is 1 when the page asked for the front camera
    // and 0 otherwise, and the beauty, filter and mask switches come from the fields set in
    // onChooseImageCalled.
    Bundle bundle = new Bundle();
    bundle.putBoolean("orientationBySensor", true);
    bundle.putInt("CAPTURE_MODE", 2);
    bundle.putBoolean("ENABLE_SET_BEAUTY", enableSetBeauty);
    bundle.putBoolean("ENABLE_SET_FILTER", enableSetFilter);
    bundle.putBoolean("ENABLE_SET_WATER_MARK", enableSetMask);
    bundle.putInt("cameraFacing", initToFrontCamera ? 1 : 0);

    CaptureService captureService = MicroServiceUtil.getMicroService(CaptureService.class);

    // Without a capture service the request ends with an unexpected result, and the listener
    // created above is never called.
    if (captureService == null) {
      Helper.setUnexpectedResult(bridgeContext);
      return;
    }

    captureService.capture(GeneralUtils.getTopApplication(), mCaptureListener, PHOTO_SELECT_PLUGIN_BUSINESS_ID, bundle);
  }

  private void goSelectPhoto(final H5BridgeContext bridgeContext, int maxSelect, boolean isCompressImage) {
    mPhotoSelectListener = new PhotoSelectListener() {
      @Override
      public void onPhotoSelected(List<PhotoInfo> photoList, Bundle photoMap) {
        // Cleared before the reply is sent, in both callbacks.
        mPhotoSelectListener = null;

        // An empty or null selection still answers with a result holding an empty "photos" array,
        // not an error, and without the tempFilePaths fields.
        if (photoList != null && !photoList.isEmpty()) {
          notifySuccessResult(photoList, bridgeContext);
        } else {
          JSONObject result = new JSONObject();
          result.put("photos", new JSONArray());
          Helper.setResult(bridgeContext, result);
        }
      }

      @Override
      public void onSelectCanceled() {
        mPhotoSelectListener = null;
        notifyFail(bridgeContext, 6, "用户取消");
      }
    };

    Bundle args = new Bundle();
    args.putInt("maxSelect", maxSelect);
    // The picker's own original-image toggle and in-picker camera are turned off; camera capture
    // only goes through takePicture.
    args.putBoolean("enableSelectOrigin", false);
    args.putBoolean("enableCamera", false);
    args.putString("businessId", PHOTO_SELECT_PLUGIN_BUSINESS_ID);
    // The quality key is added only in compressed mode, so otherwise the picker uses its own
    // default.
    if (isCompressImage) {
      args.putInt("compressImageQuality", 0);
    }
    // If the button text cannot be loaded, the failure is only logged and the picker still opens
    // without it.
    try {
      args.putString("finishText", GeneralUtils.getBeehiveBundleResources().getString(R.string.str_default_choose_img));
    } catch (Throwable t) {
      BeeH5PluginLogger.w(TAG, "Get string res exception." + t.getMessage());
    }

    args.putFloat("beautyImageLevel", beautyImageLevel);
    args.putInt("minPhotoSize", 1);

    FansPhotoManager.getInstance().selectPhoto(GeneralUtils.getTopApplication(), args, mPhotoSelectListener);
  }

  private void notifySuccessResult(List<PhotoInfo> photoList, H5BridgeContext bridgeContext) {
    // Paths are collected in the same order as photoList, so index i of tempFilePaths belongs to
    // photo i.
    List<String> pathList = new LinkedList<>();
    for (PhotoInfo photoInfo : photoList) {
      pathList.add(photoInfo.getPhotoPath());
    }

    notifySuccess(bridgeContext, pathList, photoList);
  }

  private JSONObject genJsonObject(List<String> pathList, List<PhotoInfo> photoList) {
    /** tempFilePaths */
    JSONObject result = new JSONObject();
    result.put("success", true);
    result.put("error", 0);
    result.put("tempFilePaths", JSONArray.toJSONString(pathList));
    // The returned map translates each file path into the id given to the page; appendFiles and
    // appendDataObject skip their fields when this map is null or empty.
    Map<String, String> pathMap = PathToLocalUtil.mapImageFilePathToLocalIds(result, pathList, false);

    /** tempFiles */
    appendFiles(photoList, result, pathMap);

    /** data property */
    appendDataObject(photoList, result, pathMap);

    return result;
  }

  private void appendDataObject(List<PhotoInfo> photoList, JSONObject result, Map<String, String> pathMap) {
    // When there are no photos or no path mapping, "data" is left out of the result entirely.
    if (photoList == null || photoList.isEmpty() || pathMap == null || pathMap.isEmpty()) {
      return;
    }

    JSONArray photoArray = new JSONArray();
    for (PhotoInfo info : photoList) {
      JSONObject photoObject = new JSONObject();
      photoObject.put("path", info.getPhotoPath());
      photoObject.put("size", info.getPhotoSize());
      photoObject.put("width", info.getPhotoWidth());
      photoObject.put("height", info.getPhotoHeight());

      photoArray.add(photoObject);
    }
    JSONObject photoList2 = new JSONObject();
    photoList2.put("photos", photoArray);

    result.put("data", photoList2);
  }

  private void appendFiles(List<PhotoInfo> photoList, JSONObject result, Map<String, String> pathMap) {
    if (photoList == null || photoList.isEmpty() || pathMap == null || pathMap.isEmpty()) {
      return;
    }

    JSONArray fileArray = new JSONArray();
    for (PhotoInfo photoInfo : photoList) {
      JSONObject fileObject = new JSONObject();
      // A path with no entry in pathMap yields a null "path" for that file while its size is still
      // reported.
      fileObject.put("path", pathMap.get(photoInfo.getPhotoPath()));
      fileObject.put("size", photoInfo.getPhotoSize());

      fileArray.add(fileObject);
    }
    result.put("tempFiles", fileArray);
  }

  /**
   * The short form passes no follow-up action.
   */
  protected void notifyFail(H5BridgeContext bridgeContext, int errorCode, String errorMsg) {
    notifyFail(bridgeContext, errorCode, errorMsg, null);
  }

  protected void notifyFail(H5BridgeContext bridgeContext, int errorCode,
                            String errorMsg, Runnable runnable) {
    BeeH5PluginLogger.debug(TAG, "fail reason: " + errorMsg);
    JSONObject resultCode = new JSONObject();
    resultCode.put("success", false);
    resultCode.put("error", errorCode);
    resultCode.put("errorMessage", errorMsg);
    // Error replies always carry success=false together with the numeric code and message.
    bridgeContext.sendBridgeResult(resultCode);

    // The optional action runs only after the error has been sent.
    if (runnable != null) {
      runnable.run();
    }
  }

  private void notifySuccess(H5BridgeContext bridgeContext, List<String> paths, List<PhotoInfo> photoList) {
    JSONObject result = genJsonObject(paths, photoList);
    // "scene" tells the page whether the photos came from the album ("assets") or the camera
    // ("camera"); the camera reply also reports whether the front camera was used.
    result.put("scene", "assets");
    bridgeContext.sendBridgeResult(result);
  }

  private void notifyTakePhotoSuccess(H5BridgeContext bridgeContext, List<String> paths,
                                      boolean isFrtCamera, List<PhotoInfo> photoList) {
    JSONObject result = genJsonObject(paths, photoList);
    result.put("useFrontCamera", isFrtCamera);
    result.put("scene", "camera");
    bridgeContext.sendBridgeResult(result);
  }

}
