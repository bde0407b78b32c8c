/*
 * What the app's player reports while it plays a MediaSource; every callback is optional. The
 * player's screens name the same moments in several ways (onProgress/onProgressUpdate, onPrepared/
 * onRealStart/onRenderStart/onFrameRendered for the first frame), and each is called.
 */
package player;

public interface PlayerListener {
    default void onStart() {}

    default void onPause() {}

    default void onResumed() {}

    default void onComplete() {}

    default void onSeek() {}

    default void onBuffering() {}

    default void onBufferingStart() {}

    default void onBufferingEnd() {}

    default void onProgress(long progress, long duration) {}

    default void onProgressUpdate(long progress, long duration) {}

    default void onPrepared() {}

    default void onRealStart() {}

    default void onRenderStart() {}

    default void onFrameRendered() {}

    default void onFrameHasUpdateError() {}

    default void onError(int code, String msg) {}
}
