package callback;

import download.DownloadProgress;
import download.DownloadResult;

/**
 * Hears one download task of the session, on the main thread. onComplete gets the file, or null
 * when the download failed (the task then holds the error code and message).
 */
public interface DownloadCallback {
    default void onStart() {
    }

    default void onProgress(DownloadProgress progress) {
    }

    void onComplete(DownloadResult result);
}
