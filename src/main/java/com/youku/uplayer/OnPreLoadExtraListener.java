/*
 * Preload observer that supplies the URL to preload, chooses whether to hear every status, and
 * receives each status change with its URL.
 */
package com.youku.uplayer;

public interface OnPreLoadExtraListener {
    /**
     * Status codes 1 to 6 passed as msg to onPreloadStatucChanged; interface fields are implicitly
     * static final.
     */
    public static int PRELOAD_MSG_STARTED = 1;
    public static int PRELOAD_MSG_COMPLETED =2;
    public static int PRELOAD_MSG_FAILED = 3;
    public static int PRELOAD_MSG_PRELOADING= 4;
    public static int PRELOAD_MSG_PLAYING = 5;
    public static int PRELOAD_MSG_CANCELED = 6;
    public String getPreloadUrl();
    public boolean isListenAllPreloadStatus();
    public void onPreloadStatucChanged(int msg, String preloadurl);
}
