package com.netease.insightar.sdk.data.callback;

import com.netease.insightar.callback.OnArInsightNetworkDataObtainCallback;
import com.netease.insightar.sdk.data.model.sticker.NetworkSticker;

import java.util.List;

/**
 * The InsightAR SDK's callback of the stickers offered in the InsightAR app (the sticker screen's
 * "more" panel).
 */
public interface StickerListCallback extends OnArInsightNetworkDataObtainCallback<List<NetworkSticker>> {
}
