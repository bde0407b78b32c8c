/*
 * Intercepts H5 requests for .ttf files that carry the query parameter cache=nenula and serves
 * them from the app cache directory. The cached file is named by the MD5 hex of the full URL. On a
 * cache miss it starts a background download through MultimediaFileService and returns null, so
 * the WebView fetches this request normally and later requests hit the cache. One instance flag
 * lets only one download run at a time; the download callbacks clear it on finish or error.
 */
package com.beldanex.fans.nebula;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandler;
import com.alipay.multimedia.widget.utils.AppUtils;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ResourceHandler implements H5ResourceHandler {

    private final Logger logger = LogManager.getLogger("H5ResourceHandler");
    /**
     * One flag covers all URLs: while any font is downloading, misses for other fonts start no
     * download and are not retried until they are requested again.
     */
    private boolean loading = false;

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {

        logger.debug("Loading resource ... (%s)", url);

        Uri uri = Uri.parse(url);
        if (uri == null) {
            logger.debug("The url is invalid");
            return null;
        }

        String path = uri.getPath();
        if (path == null || !path.endsWith(".ttf")) {
            return null;
        }

        String cacheStrategy = uri.getQueryParameter("cache");
        // Calling equalsIgnoreCase on the literal turns a missing parameter (null) into false.
        if (!"nenula".equalsIgnoreCase(cacheStrategy)) {
            return null;
        }

        Context context = BaseUtil.getBaseContext();
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }

        // The whole URL, query included, is hashed, so the same path with different queries gets
        // separate files. A 16-byte digest gives 32 hex characters plus ".ttf".
        String cacheFileName = calculateMD5(url) + ".ttf";
        File cacheFile = new File(cacheDir.getPath() + "/" + cacheFileName);
        String cacheFilePath = cacheFile.getPath();
        if (!cacheFile.exists()) {
            if (!loading) {
                logger.debug("Downloading resource ... (%s)", cacheFilePath);
                downloadFile(url, cacheFilePath);
            }
            // Returning null here means the WebView loads the font over the network this time.
            return null;
        }

        try {
            logger.debug("Loading from local: %s", cacheFilePath);

            InputStream inputStream = new FileInputStream(cacheFile);
            Map<String, String> headers = new HashMap<>();
            // These headers let a page from any origin use the font, for example through
            // @font-face.
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Access-Control-Allow-Methods", "*");

            // The open stream goes to the WebView inside the response, and the WebView reads the
            // body from it.
            WebResourceResponse response = new WebResourceResponse(
                    "font/ttf",
                    "utf-8",
                    200,
                    "OK",
                    headers,
                    inputStream);

            return response;
        } catch (FileNotFoundException e) {
            logger.debug("Failed to open cache file: %s", cacheFilePath);
            return null;
        }
    }

    /**
     * The guard is repeated so the method stays single-flight even without the caller's check. The
     * URL is used as the cloud id, and the file is written straight to the cache path the handler
     * later checks.
     */
    private void downloadFile(String url, String targetFilePath) {
        if (loading) {
            return;
        }
        loading = true;

        APFileReq fileReq = new APFileReq();
        fileReq.setCloudId(url);
        fileReq.setSavePath(targetFilePath);
        fileReq.setTimeout(30000);
        AppUtils.getService(MultimediaFileService.class).downLoad(fileReq, new APFileDownCallback() {
            @Override
            public void onDownloadStart(APMultimediaTaskModel apMultimediaTaskModel) {

            }

            @Override
            public void onDownloadProgress(APMultimediaTaskModel apMultimediaTaskModel, int i, long l, long l1) {

            }

            @Override
            public void onDownloadFinished(APMultimediaTaskModel apMultimediaTaskModel, APFileDownloadRsp apFileDownloadRsp) {
                // Clearing the flag on finish and on error lets a later miss start a new download.
                loading = false;
            }

            @Override
            public void onDownloadError(APMultimediaTaskModel apMultimediaTaskModel, APFileDownloadRsp apFileDownloadRsp) {
                loading = false;
            }

            @Override
            public void onDownloadBatchProgress(APMultimediaTaskModel apMultimediaTaskModel, int i, int i1, long l, long l1) {

            }
        });
    }

    /**
     * If MD5 is unavailable it returns null, and the string concatenation in the caller turns the
     * name into "null.ttf".
     */
    private String calculateMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
            md.update(text.getBytes());
            byte[] bytes = md.digest();
            return converBtytesToHexString(bytes);
        } catch (NoSuchAlgorithmException ignored) {
        }
        return null;
    }

    private static String converBtytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(convertByteToHex(bytes[i]));
        }
        return sb.toString();
    }

    /**
     * The mask after the shift drops sign extension. For byte 0xAB (-85), (b >> 4) & 0xF = 10
     * gives 'a' and b & 0xF = 11 gives 'b', so the result is "ab", always two lowercase digits.
     */
    private static String convertByteToHex(byte b) {
        char[] chars = new char[2];
        chars[0] = Character.forDigit((b >> 4) & 0XF, 16);
        chars[1] = Character.forDigit((b & 0XF), 16);

        return new String(chars);
    }
}
