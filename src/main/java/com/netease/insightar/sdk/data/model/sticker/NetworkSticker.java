package com.netease.insightar.sdk.data.model.sticker;

/**
 * The InsightAR SDK's sticker offered only in the InsightAR app, listed in the sticker screen's "more"
 * panel.
 */
public class NetworkSticker extends StickerBase {
}
