// Stand-in for the InsightAR SDK's loader factory: 1 events and their models, 2 stickers, other
// levels (reco package, lists, states) a plain loader; 9 the algorithm packages (AlgoDownloader).
package com.netease.insightar.core.loader;

import android.content.Context;

import com.netease.insightar.core.loader.event.EventLoader;
import com.netease.insightar.core.loader.sticker.StickerLoader;

public final class LoaderFactory {
    private LoaderFactory() {
    }

    public static BaseLoader create(Context context, int level) {
        switch (level) {
            case 1:
                return new EventLoader(context);
            case 2:
                return new StickerLoader(context);
            case 9:
                return new com.netease.insightar.download.algo.AlgoDownloader(context);
            default:
                return new BaseLoader(context);
        }
    }
}
