/*
 * Turns loosely keyed JSON share parameters into a ShareModel, turns that model into a
 * ShareContent for the share sheet, and reports outcomes as JSON to a Listener. share() builds
 * content from the shareModel field, wraps completion and failure in a ShareListener that fills
 * one result object, and passes both to toShare. toShare is empty in this class, so nothing is
 * dispatched unless a subclass overrides it. The shareModel, context and listener fields are read
 * inside the callbacks without null checks, so they must be set before share() runs.
 */
package com.beldanex.fans.foundation.share;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.EncodeUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansShareContent;

public class ShareManager {

    /**
     * 分享样式
     */
    public static final String STYLE_STANDARD = "standard";
    /**
     * 分享样式
     */
    public static final String STYLE_STANDARD_V2 = "standard_v2";
    /**
     * 分享样式
     */
    public static final String STYLE_FLAUNT = "flaunt";
    /**
     * 分享样式
     */
    public static final String STYLE_FULLSCREEN = "fullscreen";
    /**
     * 分享样式
     */
    public static final String STYLE_HOMEPAGE = "homepage";

    public static final String FANS_ICON_URL = "https://gw.alipayobjects.com/zos/rmsportal/WqYuuhbhRSCdtsyNOKPv.png";

    /**
     * Read by share() and its callbacks when they fire; context is used only to show the WeChat
     * prompt after a WeChat-channel share.
     */
    protected ShareModel shareModel;
    protected Context context;
    protected ShareManager.Listener listener;

    /**
     * Protected, so instances come only from subclasses or from this package.
     */
    protected ShareManager() {
    }

    /**
     * Copies only the keys present in params; an absent key leaves the field at its default (null,
     * or false for isProducer). The JSON key nickName lands in the field nickname, and fields such
     * as imageDrawable, qrcodeDrawable and the biz fields are never set here.
     */
    public static ShareModel makeShareModel(com.alibaba.fastjson.JSONObject params) {
        ShareModel shareModel = new ShareModel();
        if (params.containsKey("title")) {
            shareModel.title = params.getString("title");
        }
        if (params.containsKey("description")) {
            shareModel.description = params.getString("description");
        }
        if (params.containsKey("link")) {
            shareModel.link = params.getString("link");
        }
        if (params.containsKey("imageUrl")) {
            shareModel.imageUrl = params.getString("imageUrl");
        }
        if (params.containsKey("base64EncodedImage")) {
            shareModel.base64EncodedImage = params.getString("base64EncodedImage");
        }
        if (params.containsKey("qrcodeUrl")) {
            shareModel.qrcodeUrl = params.getString("qrcodeUrl");
        }
        if (params.containsKey("base64EncodedQrcode")) {
            shareModel.base64EncodedQrcode = params.getString("base64EncodedQrcode");
        }
        if (params.containsKey("scenario")) {
            shareModel.scenario = params.getString("scenario");
        }
        if (params.containsKey("style")) {
            shareModel.style = params.getString("style");
        }
        if (params.containsKey("fromId")) {
            shareModel.fromId = params.getString("fromId");
        }
        if (params.containsKey("shareExt")) {
            shareModel.shareExt = params.getString("shareExt");
        }
        if (params.containsKey("momentInfo")) {
            shareModel.momentInfo = params.getString("momentInfo");
        }
        if (params.containsKey("nickName")) {
            shareModel.nickname = params.getString("nickName");
        }
        if (params.containsKey("avatarUrl")) {
            shareModel.avatarUrl = params.getString("avatarUrl");
        }
        if (params.containsKey("avatarType")) {
            shareModel.avatarType = params.getString("avatarType");
        }
        if (params.containsKey("fansNumber")) {
            shareModel.fansNumber = params.getString("fansNumber");
        }
        if (params.containsKey("isProducer")) {
            shareModel.isProducer = params.getBoolean("isProducer");
        }
        if (params.containsKey("productAmount")) {
            shareModel.productAmount = params.getString("productAmount");
        }
        if (params.containsKey("certificationName")) {
            shareModel.certificationName = params.getString("certificationName");
        }
        if (params.containsKey("certificationType")) {
            shareModel.certificationType = params.getString("certificationType");
        }

        return shareModel;
    }

    /**
     * Picks the content class first, then fills the common fields on it. A null model yields a
     * bare ShareContent with nothing set.
     */
    public static ShareContent makeShareContent(ShareModel shareModel) {
        ShareContent shareContent;
        if (shareModel == null) {
            return new ShareContent();
        } else if (shareModel.momentInfo != null || "Gallery2D".equals(shareModel.fromId)) {
            shareContent = new FansShareContent();
            ((FansShareContent) shareContent).setMomentInfo(shareModel.momentInfo);
            ((FansShareContent) shareContent).setFromId(shareModel.fromId);
        } else if (STYLE_HOMEPAGE.equals(shareModel.style)) {
            // Homepage style carries the fixed fromId homepage instead of the model's own fromId.
            shareContent = new FansShareContent();
            ((FansShareContent) shareContent).setFromId(STYLE_HOMEPAGE);
        } else {
            shareContent = new ShareContent();
        }

        shareContent.setTitle(shareModel.title);
        shareContent.setContent(shareModel.description);
        shareContent.setUrl(shareModel.link);
        // The content type is always url, whatever images are also attached.
        shareContent.setContentType("url");
        if (!StringUtils.isEmpty(shareModel.imageUrl)) {
            shareContent.setImgUrl(shareModel.imageUrl);
            shareContent.setIconUrl(shareModel.imageUrl);
        }
        // Runs after the imageUrl block, so an avatar wins: with imageUrl a and avatarUrl b, both
        // the image URL and the icon URL end up as b.
        if (!StringUtils.isEmpty(shareModel.avatarUrl)) {
            shareContent.setImgUrl(shareModel.avatarUrl);
            shareContent.setIconUrl(shareModel.avatarUrl);
        }

        if (!StringUtils.isEmpty(shareModel.base64EncodedImage)) {
            String base64EncodedImage = shareModel.base64EncodedImage;
            // A data URI with the png prefix is cut down to the text after its comma, leaving the
            // raw base64 for decoding; any other string is decoded as given.
            if (base64EncodedImage.startsWith("data:image/png;base64")) {
                base64EncodedImage = base64EncodedImage.split(",")[1];
            }
            shareContent.setImage(EncodeUtils.base64Decode(base64EncodedImage));
        }

        return shareContent;
    }

    private static boolean isImageType(ShareModel shareModel) {
        boolean isImageSharing = false;
        if (StringUtils.isEmpty(shareModel.imageUrl)) {
            isImageSharing = true;
        }
        return isImageSharing;
    }

    /**
     * Creates one resultJson per call, shared by whichever callback fires. Success sets error 0
     * and the message OK, with the channel feature number in data.type.
     */
    public void share() {
        ShareContent shareContent = makeShareContent(shareModel);
        JSONObject resultJson = new JSONObject();

        ShareListener shareListener = new ShareListener() {
            @Override
            public void onComplete(int feature) {
                super.onComplete(feature);
                resultJson.put("error", 0);
                resultJson.put("errorMessage", "OK");
                JSONObject data = new JSONObject();
                data.put("type", feature);
                // momentInfo is echoed back only for feature 3000, and only when it is non-empty.
                if (!TextUtils.isEmpty(shareModel.momentInfo) && feature == 3000) {
                    data.put("momentInfo", shareModel.momentInfo);
                }

                resultJson.put("data", data);
                listener.onSuccess(resultJson);
                // 8、16 为微信渠道，需引导用户打开微信
                if (feature == 8 || feature == 16) {
                    shareToWechat(context);
                }

            }

            @Override
            public void onException(int feature, ShareException throwable) {
                super.onException(feature, throwable);
                int errorCode;
                String errorMessage;

                // Status 1001 is reported as error 6 with a cancel message; any other status
                // passes through unchanged together with the exception's own message.
                if (throwable.getStatusCode() == 1001) {
                    errorCode = 6;
                    errorMessage = "用户取消";
                } else {
                    errorCode = throwable.getStatusCode();
                    errorMessage = throwable.getMessage();
                }

                resultJson.put("error", errorCode);
                resultJson.put("errorMessage", errorMessage);

                JSONObject data = new JSONObject();
                data.put("type", feature);
                resultJson.put("data", data);
                listener.onSuccess(resultJson);
            }
        };

        toShare(shareContent, shareListener);
    }

    /**
     * Shows a confirm prompt about the saved image with the option to go to WeChat. A null context
     * shows nothing. Both buttons dismiss the prompt; confirm first opens WeChat through
     * PageRouteManager.
     */
    public static void shareToWechat(Context context) {

        if (context == null) {
            return;
        }

        FansConfirmDialog dialog = (FansConfirmDialog) new FansDialog.FansDialogBuilder<>(FansConfirmDialog.class, context)
                .setPageName("shareToWechat")
                .setTag("shareToWechat").build();
        dialog.setDes(R.string.save_to_wx_share)
                .setCancelText(R.string.cancel)
                .setConfirmText(R.string.to_share)
                .setCancelClick(v -> {
                            dialog.dismiss();
                        }
                )
                .setConfirmClick(v -> {
                            PageRouteManager.openWechat(context);
                            dialog.dismiss();
                        }
                ).show();
    }


    /**
     * Empty here, so share() builds its content and listener but sends nothing on unless a
     * subclass overrides this.
     */
    protected void toShare(ShareContent shareContent, ShareListener listener) {
    }

    /**
     * Receives the result object that share() builds.
     */
    public static interface Listener {

        void onSuccess(JSONObject result);

        void onFailure(JSONObject result);
    }


}
