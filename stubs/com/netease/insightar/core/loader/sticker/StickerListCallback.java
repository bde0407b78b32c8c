// Stand-in for the InsightAR SDK's callback of the sticker list stored on the device.
package com.netease.insightar.core.loader.sticker;

import com.netease.insightar.callback.OnArInsightNetworkDataObtainCallback;
import com.netease.insightar.sdk.data.model.sticker.StickerInfo;

import java.util.List;

public interface StickerListCallback extends OnArInsightNetworkDataObtainCallback<List<StickerInfo>> {
}
