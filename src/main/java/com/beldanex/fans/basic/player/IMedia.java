/*
 * Business type strings; PlayerControlPlugin compares its bizType against them to pick which panel
 * events it reports.
 */
package com.beldanex.fans.basic.player;

public interface IMedia {
    /**
     * 音视频详情页
     */
    String BIZ_TYPE_MEDIA_DETAIL = "media_detail";
    /**
     * AR音视频
     */
    String BIZ_TYPE_AR_MEDIA_HUD = "ar_media_hud";
}
