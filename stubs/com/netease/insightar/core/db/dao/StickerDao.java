// Stand-in for the InsightAR SDK's table of stored stickers (events) per app id.
package com.netease.insightar.core.db.dao;

import com.netease.insightar.sdk.data.model.sticker.StickerInfo;

public interface StickerDao {
    Object query(String eventId, String appId);

    void update(StickerInfo info, String appId);
}
