package com.beldanex.fans.basic.player.event;

/**
 * Event types are a scheme plus a path; the bus matches them by exact string equality, not by
 * scheme prefix.
 */
public interface IPlayerEventType {
    /**
     * 事件类型schema
     */
    String SCHEME_ALL_INFO = "beebus://all";
    /**
     * 播放器事件，播放状态相关信息
     */
    String SCHEME_PLAYER_INFO = "beebus://playerinfo";
    /**
     * 播放器UI相关的动作事件
     */
    String SCHEME_UI = "beebus://ui";

    /**
     * 播放进度刷新事件
     */
    String TYPE_VIDEO_PROGRESS_UPDATE = SCHEME_PLAYER_INFO + "/progress_update";
    /**
     * 播放开始
     */
    String TYPE_VIDEO_PLAY_START = SCHEME_PLAYER_INFO + "/play_start";
    /**
     * 播放暂停
     */
    String TYPE_VIDEO_PAUSE = SCHEME_PLAYER_INFO + "/pause";
    /**
     * 真实渲染帧开始事件
     */
    String TYPE_VIDEO_FRAME_UPDATE = SCHEME_PLAYER_INFO + "/play_frame_update";
    /**
     * 视频真实开始渲染事件
     */
    String TYPE_VIDEO_REAL_START = SCHEME_PLAYER_INFO + "/real_start";
    /**
     * 播放尺寸变化事件
     */
    String TYPE_VIDEO_SIZE_CHANGED = SCHEME_PLAYER_INFO + "/video_size_changed";
    /**
     * 播放error事件
     */
    String TYPE_VIDEO_PLAY_ERROR = SCHEME_PLAYER_INFO + "/play_error";

    /**
     * 屏幕效果配置信息
     */
    String TYPE_SCREEN_MODE_CHANGE_CONFIG = SCHEME_UI + "/screen_mode_change_config";
    /**
     * 执行全屏变化流程
     */
    String TYPE_SCREEN_MODE_GO_CHANG = SCHEME_UI + "/screen_mode_go_change";
    /**
     * 屏幕模式已变化
     */
    String TYPE_SCREEN_MODE_CHANGED = SCHEME_UI + "/screen_mode_changed";
    /**
     * 全屏小控件隐藏
     */
    String TYPE_SMALL_CONTROL_HIDE_FULL_BAR = SCHEME_UI + "/small_control_hide_full_screen";
}
