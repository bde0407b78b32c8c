// Stand-in for the InsightAR SDK's beauty/filter item: the images shown for it, normal and selected.
package com.netease.insightar.entity;

public class ArInsightBeautyResultItem {
    private String normalImageUrl;
    private String selectedImageUrl;

    public String getNormalImageUrl() { return normalImageUrl; }

    public void setNormalImageUrl(String normalImageUrl) { this.normalImageUrl = normalImageUrl; }

    public String getSelectedImageUrl() { return selectedImageUrl; }

    public void setSelectedImageUrl(String selectedImageUrl) { this.selectedImageUrl = selectedImageUrl; }
}
