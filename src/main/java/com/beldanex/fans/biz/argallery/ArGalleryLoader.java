/*
 * Drives one AR gallery load: start checks device AR support, shows a progress indicator, fetches
 * the gallery for the configured theme id, and then has that gallery download its resources. Each
 * stage reports its timing and error to ArMonitor, always measured from the one start timestamp.
 * Failures are shown as a toast before the listener gets the result. The theme id must be set
 * before start because the fetch reads it at once, while the listener is only read when the load
 * completes.
 */
package com.beldanex.fans.biz.argallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.kui.ProgressDialog;
import com.netease.insightar.NEArInsight;

/***
 * It's responsible for retrieving the ar gallery from the backend service and downloading all resources needed by this gallery.
 *
 * It's loading states and results would be displayed when the loading states changes.
 *
 */
public class ArGalleryLoader {

    public static final Logger logger = LogManager.getLogger("ArGalleryLoader");

    public interface Listener {
        void onCompleted(ArError error, ArGallery gallery);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArGalleryLoader.Listener listener;
    /**
     * Passed to ArGallery.fetch unchanged, so an unset loader fetches with the empty string.
     */
    private String themeId = "";
    /**
     * Both monitor stages subtract this value, so the download duration includes the fetch time:
     * started at 1000, fetched at 1300 and downloaded at 2500 gives ts "300" and then "1500".
     */
    private long startTimestamp = 0;
    private boolean cancelled = false;
    /**
     * Set to this loader in start and cleared in complete; nothing else in the class reads it.
     */
    private ArGalleryLoader self = null;

    public Context getContext() {
        return context;
    }

    public ArGalleryLoader.Listener getListener() {
        return listener;
    }

    public void setListener(ArGalleryLoader.Listener listener) {
        this.listener = listener;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The context is required later for the AR support check and for the progress dialog.
     */
    public ArGalleryLoader(Context context) {
        if (context == null) {
            throw new RuntimeException("The context MUST not be null");
        }
        this.context = context;
    }

    /**
     * On unsupported devices no progress is shown; the error is toasted, recorded, and sent to the
     * listener with a null gallery.
     */
    public void start() {
        this.self = this;
        startTimestamp = System.currentTimeMillis();
        ArMonitor.onLoaderStarted();

        // check ar support
        if (!NEArInsight.isArSupport(this.context)) {
            handleError(ArError.UNSUPPORTED);
            ArMonitor.onArUnsupported();
            complete(ArError.UNSUPPORTED, null);
            return;
        }

        // fetch gallery data
        startLoading();
        logger.debug("Start fetching gallery with themeId: " + themeId);
        ArGallery.fetch(themeId, (error, gallery) -> this.onFetchGalleryCompleted(error, gallery));
    }

   /**
    * With no listener the result is dropped, but self is still cleared.
    */
   private void complete(ArError error, ArGallery gallery) {
        if (this.listener != null) {
            this.listener.onCompleted(error, gallery);
        }
        self = null;
   }

    /**
     * ProgressDialog is driven on the main thread; callers on other threads post the work, so the
     * dialog may start after this method returns.
     */
    private void startLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> {
                ProgressDialog.startAnimating(getContext());
            });
        } else {
            ProgressDialog.startAnimating(getContext());
        }
    }

    private void finishLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> {
                ProgressDialog.stopAnimating();
            });
        } else {
            ProgressDialog.stopAnimating();
        }
    }

    private void handleError(ArError error) {
        logger.debug("handleError(code: %d, message: %s", error.getCode(), error.getMessage());
        if (error != null ) {
            FansToastUtil.showTips(error.getMessage());
        }
    }

    /**
     * The cancel check comes first, so a cancelled load is recorded as USER_CANCELLED and the
     * chain stops here without reaching the listener.
     */
    private void onFetchGalleryCompleted(ArError error, ArGallery gallery) {
        // cancelled?
        if (this.isCancelled()) {
            logger.debug("onFetchGalleryCompleted, user cancelled");
            ArMonitor.onGalleryFetched(startTimestamp, ArError.USER_CANCELLED);
            return;
        }
        ArMonitor.onGalleryFetched(startTimestamp, error);

        // On success the progress stays visible through the resource download; it is stopped here
        // only on a fetch failure, which gives the listener a null gallery.
        if (error == null) {
            logger.debug("onFetchGalleryCompleted finished successfully, gallery name: %s, collection count: %d",
                    gallery.getName(), gallery.getCollections() != null ? gallery.getCollections().size() : 0);

            // 资源下载
            gallery.downloadResources((error2)-> {
                onDonwloadResourceCompleted(error2, gallery);
            });
        } else {
            logger.debug("onFetchGalleryCompleted finished with error: ", error.getCode());
            finishLoading();
            handleError(error);
            complete(error, null);
        }
    }

    /**
     * The progress is stopped before the listener runs, and the listener gets the gallery even
     * when the download reported an error.
     */
    private void onDonwloadResourceCompleted(ArError error, ArGallery gallery) {
        // cancelled?
        if (this.isCancelled()) {
            logger.debug("onDonwloadResourceCompleted, user cancelled");
            ArMonitor.onResourceDownloaded(startTimestamp, ArError.USER_CANCELLED);
            return;
        }
        ArMonitor.onResourceDownloaded(startTimestamp, error);

        finishLoading();
        if (error != null) {
            handleError(error);
        }
        complete(error, gallery);
    }
}
