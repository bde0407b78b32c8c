package com.beldanex.fans.basic.player.fans;

/**
 * Callbacks for playback state; SimplePlayerListener gives empty defaults so callers override only
 * what they need.
 */
public interface IPlayerListener extends player.PlayerListener {
    /**
     * 视频开始播放
     */
    void onStart();

    /**
     * 进度显示
     *
     * @param progress
     * @param total
     */
    void onProgressUpdate(long progress, long total);

    /**
     * 播放暂停事件
     */
    void onPause();

    /**
     * 视频开始渲染
     */
    void onRealStart();

    /**
     * 渲染到真实画面的时间回调
     */
    void onFrameHasUpdate();

    /**
     * 播放错误
     *
     * @param code
     * @param message
     */
    void onError(int code, String message);

    /**
     * operator的隐藏和显示
     *
     * @param visibility
     */
    void onOperatorVisibilityChange(boolean visibility);
}
