package callback;

import download.DownloadFile;
import download.DownloadProgress;
import download.DownloadResult;

/**
 * Hears each file of a download batch, by its index in the batch, on the main thread.
 */
public interface BatchCallback {
    default void onStart(int index, DownloadFile file) {
    }

    default void onProgress(int index, DownloadFile file, DownloadProgress progress) {
    }

    void onCompleted(int index, DownloadFile file, DownloadResult result);
}
