// Stand-in for the mPaaS share SDK's content model: what is shared (title, text, link, image as
// URL, local file or bytes) and channel extras.
package com.alipay.mobile.common.share;

import java.util.HashMap;

/**
 * Holds share fields with plain getters and setters; iconUrl, localImageUrl, contentType,
 * fileProviderAuthority and image have setters only, so nothing here reads them back.
 */
public class ShareContent {
    private String title;
    private String content;
    private String url;
    private String imgUrl;
    private String iconUrl;
    private String localImageUrl;
    private String contentType;
    private String fileProviderAuthority;
    private byte[] image;
    private HashMap<String, Object> extraInfo;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setLocalImageUrl(String localImageUrl) { this.localImageUrl = localImageUrl; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setFileProviderAuthority(String authority) { this.fileProviderAuthority = authority; }
    public void setImage(byte[] image) { this.image = image; }
    public HashMap<String, Object> getExtraInfo() { return extraInfo; }
    public void setExtraInfo(HashMap<String, Object> extraInfo) { this.extraInfo = extraInfo; }
}
