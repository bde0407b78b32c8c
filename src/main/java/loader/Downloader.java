package loader;

import java.io.File;

/** Fetches a file into saveDir/saveFileName for the plugin loader; the host installs one. */
public interface Downloader {
    void load(String downloadUrl, String saveDir, String saveFileName, Callback listener);

    interface Callback {
        void onDownloaded(File file);

        void onDownloadFailed(int code, String message);
    }
}
