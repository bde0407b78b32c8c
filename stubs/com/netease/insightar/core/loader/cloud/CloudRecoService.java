// Stand-in for the InsightAR SDK's cloud recognition service (see BaseLoader): uploads of camera
// frames answer with a network error; the local recognition package is looked for in the SDK's folder.
package com.netease.insightar.core.loader.cloud;

import android.content.Context;

import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.callback.OnArInsightCheckLocalDataStatusCallback;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.loader.BaseLoader;

import java.io.File;

public class CloudRecoService extends BaseLoader {
    private static final String RECO_DIR = "reco";

    public CloudRecoService(Context context) {
        super(context);
    }

    public void recognize(String base64Image, int type) {
        load();
    }

    public void checkLocalDataStatus(OnArInsightCheckLocalDataStatusCallback callback) {
        File dir = new File(FileUtils2.getRootDir(context) + File.separator + ArConfig.getInstance().getAppId(), RECO_DIR);
        callback.onLocalDataStatus(dir.isDirectory());
    }
}
