/*
 * Reports the mode carried by the last sticky screen_mode_changed event that
 * PlayerFullScreenPlugin posts. A null bus, no sticky event yet, or a non-Boolean payload all give
 * false.
 */
package com.beldanex.fans.basic.player.util;

import com.beldanex.fans.basic.player.event.BeeEventBus;
import com.beldanex.fans.basic.player.event.PlayerEvent;

public class PlayerUtil {

    public static boolean isFullScreen(BeeEventBus beeEventBus) {
        if (beeEventBus == null) {
            return false;
        }
        boolean isFullScreen = false;
        PlayerEvent isFullScreenEvent = beeEventBus.getStickyEvent("beebus://ui/screen_mode_changed");
        if (isFullScreenEvent != null && isFullScreenEvent.data instanceof Boolean) {
            isFullScreen = (boolean) isFullScreenEvent.data;
        }
        return isFullScreen;
    }
}
