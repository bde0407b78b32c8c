package com.netease.insightar.core.loader.model.response;

import com.netease.insightar.core.loader.AlgoRecord;

/**
 * An algorithm package of the AR service: one per category, kept on the device under the category.
 */
public class AlgoPackage extends AlgoRecord {
    private long objectId;
    private int category;
    private int version;
    private String name;
    private String url;
    private int updateState;

    public AlgoPackage(long objectId, int category, int version, String name, String url) {
        this.objectId = objectId;
        this.category = category;
        this.version = version;
        this.name = name;
        this.url = url;
    }

    /** Packages are stored by category: a newer package of the category takes the older one's place. */
    @Override
    public String getId() {
        return String.valueOf(category);
    }

    public long getObjectId() {
        return objectId;
    }

    public int getCategory() {
        return category;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }
}
