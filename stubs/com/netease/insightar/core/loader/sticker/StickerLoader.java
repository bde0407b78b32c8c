// Stand-in for the InsightAR SDK's loader of stickers from its AR service: the service is not reached
// here, so the list (BaseLoader's plain load) and a download answer with an error.
package com.netease.insightar.core.loader.sticker;

import android.content.Context;

import com.netease.insightar.core.loader.BaseLoader;
import com.netease.insightar.sdk.data.model.sticker.StickerInfo;

public class StickerLoader extends BaseLoader {
    public StickerLoader(Context context) {
        super(context);
    }

    public void download(StickerInfo sticker) {
        failDownload(sticker.getEventId());
    }

    /** No record of the sticker is kept here; its files are removed by the caller. */
    public void delete(String eventId) {
    }
}
