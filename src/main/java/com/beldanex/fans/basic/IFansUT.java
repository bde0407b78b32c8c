package com.beldanex.fans.basic;

/**
 * 音视频页面，按钮 UT 配置
 */
public interface IFansUT {
    /**
     * 音频 TAB 页面 spm id
     */
    String PAGE_AUDIO_SPMID = "a2811.b35326";
    /**
     * 音频 TAB 物料展现 spm id
     */
    String BTN_AUDIO_OP_EXPOSE = PAGE_AUDIO_SPMID + ".c90219";
    /**
     * 音频 TAB 播放按钮点击 spm id
     */
    String BTN_AUDIO_PLAY_CLICK = PAGE_AUDIO_SPMID + ".d186894";
    /**
     * 音频 TAB 暂停按钮点击 spm id
     */
    String BTN_AUDIO_PAUSE_CLICK = PAGE_AUDIO_SPMID + ".d186895";
    /**
     * 音频 TAB seek 拖动按钮点击 spm id
     */
    String BTN_AUDIO_SEEK_CLICK = PAGE_AUDIO_SPMID + ".d186896";

    /**
     * 视频 TAB 页面 spm id
     */
    String PAGE_VIDEO_SPMID = "a2811.b35327";
    /**
     * 视频 TAB 物料展现 spm id
     */
    String BTN_VIDEO_OP_EXPOSE = PAGE_VIDEO_SPMID + ".c90220";
    /**
     * 视频 TAB 播放按钮点击 spm id
     */
    String BTN_VIDEO_PLAY_CLICK = PAGE_VIDEO_SPMID + ".d186897";
    /**
     * 视频 TAB 暂停按钮点击 spm id
     */
    String BTN_VIDEO_PAUSE_CLICK = PAGE_VIDEO_SPMID + ".d186898";
    /**
     * 视频 TAB 全屏按钮点击 spm id
     */
    String BTN_VIDEO_FULL_SCREEN_CLICK = PAGE_VIDEO_SPMID + ".d186899";
    /**
     * 视频 TAB seek 拖动按钮点击 spm id
     */
    String BTN_VIDEO_SEEK_CLICK = PAGE_VIDEO_SPMID + ".d186900";

}
