// Stand-in for the InsightAR SDK's loader of stickers (see BaseLoader).
package com.netease.insightar.core.loader.sticker;

import android.content.Context;

import com.netease.insightar.core.loader.BaseLoader;
import com.netease.insightar.core.loader.model.response.StickerInfo;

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
