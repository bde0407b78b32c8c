package com.beldanex.fans.foundation.share;

public class ShareModel {

    public String title;
    public String description;
    public String link;
    public String imageUrl;
    public String base64EncodedImage;
    public String qrcodeUrl;
    public String base64EncodedQrcode;
    public String scenario;
    public String style;
    public String fromId;
    public String shareExt;
    public String momentInfo;
    /**
     * Drawable resource id used as the share image; 0 means none.
     */
    public int imageDrawable;
    /**
     * Drawable resource id used as the QR code; 0 means none.
     */
    public int qrcodeDrawable;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 用户头像地址
     */
    public String avatarUrl;
    /**
     * 用户头像类型
     */
    public String avatarType;
    /**
     * 用户粉丝数
     */
    public String fansNumber;

    /**
     * Read from the JSON boolean "isProducer"; false when absent.
     */
    public boolean isProducer;

    public String productAmount;
    /**
     * 用户认证信息
     */
    public String certificationName;

    public String certificationType;

    /**
     * Business type, scene, extension key and source of a share started by native code (the 3D
     * gallery space's share).
     */
    public String bizType;
    public String bizScene;
    public String extKey;
    public String source;

}
