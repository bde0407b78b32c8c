package com.netease.insightar.sdk.data.model;

/**
 * The InsightAR SDK's share card of a sticker: its id and its author's name and description, as the
 * author dialog shows them.
 */
public class ShareResource {
    private String stickerId;
    private String authorName;
    private String authorDescription;

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorDescription() {
        return authorDescription;
    }

    public void setAuthorDescription(String authorDescription) {
        this.authorDescription = authorDescription;
    }
}
