/*
 * Base listener for player plugins on BeeEventBus. Its consumeEvent returns false, so a plugin
 * that does not override it never claims an event and never stops propagation. The class also
 * holds int constants for background cut modes, valued 0 to 7, and for video aspect deformation,
 * valued 0 to 2.
 */
package com.beldanex.fans.basic.player.function;

import com.beldanex.fans.basic.player.event.BeeEventBus;
import com.beldanex.fans.basic.player.event.PlayerEvent;

/**
 * 播放器插件，对播放器功能扩展的基础类
 */
public class BasePlugin implements BeeEventBus.IEventListener {
    /**
     * viewGroup背景图片以视图高度截取铺满，两侧会自动截取一部分
     */
    public static final int VIEW_CUT_MODE_HEIGHT = 3;
    /**
     * viewGroup背景图片以视图宽度截取铺满，上下会自动截取一部分
     */
    public static final int VIEW_CUT_MODE_WIDTH = 2;
    /**
     * viewGroup背景图片尺寸拉至铺满
     */
    public static final int VIEW_CUT_MODE_FITXY = 1;
    /**
     * viewGroup背景图片放置在中间，图片尺寸过小时不拉伸
     */
    public static final int VIEW_CUT_MODE_SMART = 5;
    /**
     * viewGroup背景图片cutMode，居中，按数组填充，不能填满时，空白部分为透明
     */
    public static final int VIEW_CUT_MODE_CENTER_CROP = 4;
    /**
     * viewGroup背景图片cutMode，关闭该效果
     */
    public static final int VIEW_CUT_MODE_NONE = 0;
    /**
     * viewGroup背景图片cutMode，在不超出原视图大小的范围内，扩展到铺满，空出的边缘使用黑色填充
     */
    public static final int VIEW_CUT_MODE_EXTEND_BLACK = 6;
    /**
     * viewGroup背景图片cutMode，在不超出原视图大小的范围内，扩展到铺满，空出的边缘使用背景外边缘像素颜色填充
     */
    public static final int VIEW_CUT_MODE_EXTEND_FULL = 7;

    /**
     * Aspect deformation values: 0 default, 1 by width, 2 by height.
     */
    public static final int VIDEO_ASPECT_DEFORMATION_DEFAULT = 0;
    public static final int VIDEO_ASPECT_DEFORMATION_WIDTH = 1;
    public static final int VIDEO_ASPECT_DEFORMATION_HEIGHT = 2;

    @Override
    public boolean consumeEvent(PlayerEvent playerEvent) {
        return false;
    }
}
