package com.beldanex.fans.biz.argallery.ui;

/**
 * One collection item of the AR gallery shown in a HUD panel: its type (one of ArHUD's TYPE_*),
 * cover picture, media or image uri, title and text.
 */
public class CollectionItem {
    private String type;
    private String coverUrl;
    private String uri;
    private String title;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
