/*
 * Holds the beauty and filter option lists parsed from JSON, where the "beauty" and "filter" keys
 * map onto the two fields through SerializedName. generate parses the text with JsonUtil, then
 * rewrites each item's normal and selected image path in place so it points under the given parent
 * directory.
 */
package com.netease.insightar.entity;

import json.helper.util.JsonUtil;

import android.text.TextUtils;

import com.netease.ai.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;

public class ArInsightBeautyResult {

    @SuppressWarnings("CanBeFinal")
    @SerializedName("beauty")
    private List<ArInsightBeautyResultItem> mBeautyFaceResults;
    @SuppressWarnings("CanBeFinal")
    @SerializedName("filter")
    private List<ArInsightBeautyResultItem> mFilterFaceResults;

    /**
     * A null or empty JSON string skips parsing and returns an instance whose two lists are null,
     * so both loops are skipped. Example: parentPath "res" and an item image "a.png" become "res"
     * + File.separator + "/" + "a.png"; the beauty and filter lists get the same treatment, and a
     * null or empty list is left as is.
     */
    public static ArInsightBeautyResult generate(String originJsonData, String parentPath) {
        ArInsightBeautyResult preParseResult = new ArInsightBeautyResult();
        String tempParentPath = parentPath + File.separator;
        if (!TextUtils.isEmpty(originJsonData)) {
            preParseResult = JsonUtil.fromJson(originJsonData, ArInsightBeautyResult.class);
        }
        List<ArInsightBeautyResultItem> beautyData = preParseResult.getBeautyFaceResults();
        if (beautyData != null && !beautyData.isEmpty()) {
            for (ArInsightBeautyResultItem item : beautyData) {
                item.setNormalImageUrl(tempParentPath + "/" + item.getNormalImageUrl());
                item.setSelectedImageUrl(tempParentPath + "/" + item.getSelectedImageUrl());
            }
        }
        List<ArInsightBeautyResultItem> filterData = preParseResult.getFilterFaceResults();
        if (filterData != null && !filterData.isEmpty()) {
            for (ArInsightBeautyResultItem item : filterData) {
                item.setNormalImageUrl(tempParentPath + "/" + item.getNormalImageUrl());
                item.setSelectedImageUrl(tempParentPath + "/" + item.getSelectedImageUrl());
            }
        }
        return preParseResult;
    }

    /**
     * 美颜结果
     *
     * @return 美颜结果
     */
    public List<ArInsightBeautyResultItem> getBeautyFaceResults() {
        return mBeautyFaceResults;
    }

    /**
     * 滤镜结果
     *
     * @return filter
     */
    public List<ArInsightBeautyResultItem> getFilterFaceResults() {
        return mFilterFaceResults;
    }

    /**
     * 美颜结果
     */
    public void setBeautyFaceResults(List<ArInsightBeautyResultItem> beautyFaceResults) {
        mBeautyFaceResults = beautyFaceResults;
    }

    /**
     * 设置滤镜结果
     */
    public void setFilterFaceResults(List<ArInsightBeautyResultItem> filterFaceResults) {
        mFilterFaceResults = filterFaceResults;
    }
}
