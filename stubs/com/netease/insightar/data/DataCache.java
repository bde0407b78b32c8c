// Stand-in for the InsightAR SDK's in-memory cache of the cloud client: last recognition package,
// last event, listeners; the local folder of shown data.
package com.netease.insightar.data;

import com.netease.insightar.core.loader.model.response.RecoPackage;
import com.netease.insightar.sdk.data.model.sticker.StickerBase;
import com.netease.insightar.entity.ArShowData;

class DataCache {
    private RecoPackage recoData;
    private StickerBase event;
    private CacheListener cacheListener;
    private ModelListener modelListener;

    String getShowDataPath(ArShowData showData, String dataDir) {
        return dataDir + showData.getPid();
    }

    RecoPackage getRecoData() {
        return recoData;
    }

    void setRecoData(RecoPackage recoData) {
        this.recoData = recoData;
    }

    StickerBase getEvent() {
        return event;
    }

    void setEvent(StickerBase event) {
        this.event = event;
    }

    CacheListener getCacheListener() {
        return cacheListener;
    }

    void setCacheListener(CacheListener cacheListener) {
        this.cacheListener = cacheListener;
    }

    ModelListener getModelListener() {
        return modelListener;
    }

    void setModelListener(ModelListener modelListener) {
        this.modelListener = modelListener;
    }
}
