/*
 * Saves an image or GIF from a web page into the device album. handleEvent dispatches the
 * saveImage and saveGif actions, and each one validates its parameters before calling
 * checkPermissionAndSave. That method checks storage write permission, requests it at runtime when
 * it is denied, and passes the data to save2Album, which picks the ImageUtils call by file type.
 * The page gets its reply from the callback each action supplies. JsapiExceptions raised during
 * validation are turned into replies by JsapiPlugin.handleException.
 */
package com.beldanex.fans.nebula.jsapi;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.ImageUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.nebula.EventHandler;
import com.beldanex.fans.nebula.JsapiException;
import com.beldanex.fans.nebula.JsapiPlugin;
import com.beldanex.fans.util.FansPermissionUtil;
import com.beldanex.fans.util.FansToastUtil;

public class Save2AlbumHandler implements EventHandler {

    /**
     * ONLINE_IMAGE and BASE64_IMAGE both use saveImage2Album and differ only in its base64 flag;
     * ONLINE_GIF uses saveGif2Album.
     */
    enum FileType {
        ONLINE_IMAGE,
        ONLINE_GIF,
        BASE64_IMAGE
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        JSONObject jsonData = event.getParam();

        if ("saveImage".equals(action)) {
            try {
                saveImage(jsonData, context);
            } catch (Exception e) {
                JsapiPlugin.handleException(e, context);
            }
            return true;

        } else if ("saveGif".equals(action)) {
            try {
                saveGif(jsonData, context);
            } catch (Exception e) {
                JsapiPlugin.handleException(e, context);
            }
            return true;
        }
        // Actions other than the two save actions return false, leaving the event unhandled.
        return false;
    }

    private void saveGif(JSONObject param, H5BridgeContext bridgeContext) throws JsapiException {
        if (param == null || param.isEmpty()) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
        String imageUrl = param.getString("url");
        // Plain http URLs are rejected; other schemes such as https pass through.
        if (imageUrl.startsWith("http:")) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        checkPermissionAndSave(
                bridgeContext, imageUrl, FileType.ONLINE_GIF, isSuccess -> {
                    // On success a toast is shown and the page gets 0 "OK"; on failure it gets
                    // error 24.
                    if (isSuccess) {
                        FansToastUtil.showShortOk(bridgeContext.getActivity().getResources().getString(R.string.share_album_saved));
                        JSONObject result = new JSONObject();
                        JsapiPlugin.buildJsapiResult(result, 0, "OK");
                        bridgeContext.sendBridgeResult(result);
                    } else {
                        JSONObject result = new JSONObject();
                        JsapiPlugin.buildJsapiResult(result, 24, "动画下载失败，请重试");
                        bridgeContext.sendBridgeResult(result);
                    }

                }
        );

    }



    private void saveImage(JSONObject param, H5BridgeContext bridgeContext) throws JsapiException {
        if (param == null || param.isEmpty()) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
        String imageUrl = param.getString("imageUrl");
        // Plain http URLs are rejected. When imageUrl is missing or empty, the base64EncodedImage
        // field is used instead, and that choice sets the file type. For example, imageUrl "" with
        // base64 data present gives BASE64_IMAGE; both fields empty is an invalid parameter.
        if (imageUrl != null && imageUrl.startsWith("http:")) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
        boolean isBase64Image = StringUtils.isEmpty(imageUrl);
        if (isBase64Image) {
            imageUrl = param.getString("base64EncodedImage");
        }
        if (TextUtils.isEmpty(imageUrl)) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        checkPermissionAndSave(
                bridgeContext, imageUrl, isBase64Image ? FileType.BASE64_IMAGE : FileType.ONLINE_IMAGE, new ImageUtils.Callback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            // Success replies with code 0 and failure with code 21.
                            Helper.setResult(bridgeContext, 0, "已保存到相册");
                        } else {
                            Helper.setResult(bridgeContext, 21, "图片保存失败，请重试");
                        }
                    }
                }
        );

    }

    private void checkPermissionAndSave(H5BridgeContext bridgeContext, String data, FileType fileType, ImageUtils.Callback callback) throws JsapiException {

        // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED; when permission is
        // granted, saving starts at once.
        int hasPermission = ContextCompat.checkSelfPermission(bridgeContext.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (hasPermission == 0) {
            save2Album(bridgeContext.getActivity(), data, fileType, callback);
        } else if (hasPermission == -1) {
            //动态申请权限
            FansPermissionUtil.toRequestStoragePermission((H5Activity) bridgeContext.getActivity(), (requestCode, permissions, grantResults) -> {
                // The save proceeds only for request code 273, with the storage permission as the
                // first entry and a grant result of 0. Anything else, including another request
                // code, replies with the no-storage-permission error.
                if (requestCode == 273 && StringUtils.equals("android.permission.WRITE_EXTERNAL_STORAGE", permissions[0]) && grantResults[0] == 0) {
                    save2Album(bridgeContext.getActivity(), data, fileType, callback);
                } else {
                    //拒绝，给提示
                    JsapiPlugin.handleException(new JsapiException(JsapiException.ExceptionType.NO_EXTERNAL_STORAGE_PERMISSION), bridgeContext);
                }
            });
        } else if (hasPermission == -2) {
            // This exception goes to the action's caller, where handleEvent turns it into a reply.
            throw new JsapiException(JsapiException.ExceptionType.NO_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    private void save2Album(Context context, String data, FileType fileType, ImageUtils.Callback callback) {

        switch (fileType) {
            case ONLINE_IMAGE:
                ImageUtils.INSTANCE.saveImage2Album(context, data, false, callback);
                break;
            case BASE64_IMAGE:
                ImageUtils.INSTANCE.saveImage2Album(context, data, true, callback);
                break;
            case ONLINE_GIF:
                ImageUtils.INSTANCE.saveGif2Album(data, callback);
                break;
            default:
                break;
        }
    }
}
