// Stand-in for the InsightAR SDK's loader of stickers (see BaseLoader). The list answers the stickers
// already unpacked on the device.
package com.netease.insightar.core.loader.sticker;

import android.content.Context;

import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.loader.BaseLoader;
import com.netease.insightar.sdk.data.model.sticker.StickerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /**
     * The sticker list. The AR service is not reached, so the stickers already unpacked on the device
     * (folders of the SDK's data folder) are listed, each ready to show and named by its folder; with
     * none, the service's error.
     */
    @Override
    public void load(String id) {
        File[] dirs = new File(FileUtils2.getRootDir(context), String.valueOf(ArConfig.getInstance().getAppId()))
                .listFiles(File::isDirectory);
        if (dirs == null || dirs.length == 0 || dataCallback == null) {
            super.load(id);
            return;
        }
        Arrays.sort(dirs);
        List<StickerInfo> stickers = new ArrayList<>();
        for (File dir : dirs) {
            StickerInfo sticker = new StickerInfo(dir.getName(), dir.getName());
            sticker.setLocalPath(dir.getAbsolutePath());
            sticker.setResourceState(StickerInfo.RESOURCE_READY);
            stickers.add(sticker);
        }
        dataCallback.onNetworkDataSucc(stickers);
    }
}
