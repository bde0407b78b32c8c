package download;

import android.content.Context;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.download.CGNetConnection;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.engine.LoaderEngine;
import com.taobao.downloader.util.LoaderException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import loader.Downloader;

/**
 * Downloads for the cloud-game plugins: each file is fetched by the downloader engine over the
 * cloud-game connection (which connects to the address the plugin manager resolved), one at a
 * time off the caller's thread, and reported to the loader's callback.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CGPluginDownload");
        t.setDaemon(true);
        return t;
    });

    private final Context mContext;

    public DownloadHelper(Context context) {
        mContext = context;
    }

    /** extra: the expected md5 of the file, or null. */
    public void download(String url, String saveDir, String saveFileName, Downloader.Callback listener, Object extra) {
        EXECUTOR.execute(() -> {
            Request request = new Request();
            request.url = url;
            request.cachePath = saveDir;
            request.name = saveFileName;
            request.md5 = extra instanceof String ? (String) extra : null;
            request.netConnection = CGNetConnection.class;
            request.retryPolicy = new Request.RetryPolicy(15000, 15000, 1);
            try {
                new LoaderEngine().performRequest(request);
                listener.onDownloaded(new File(saveDir, saveFileName));
            } catch (LoaderException e) {
                LogUtil.e(TAG, "download fail " + url, e);
                listener.onDownloadFailed(e.getErrorCode(), String.valueOf(e.getMessage()));
            }
        });
    }

    /** 0 when source was copied to target, -1 otherwise. */
    public static int copyFile(String source, String target) {
        File out = new File(target);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "copy fail " + source, e);
            return -1;
        }
    }
}
