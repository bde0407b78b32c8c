package com.calbetra.agileplugin.event;

import logging.Logger;
import utils.LogTags;

/** Where proxy activities post their events; activity creations are logged under the plugin's tag. */
public class EventLink {
    public static void post(ActivityEvent event) {
        if (event != null && event.type == 3) {
            Logger.debug(LogTags.getTag(event.pluginName), "event: " + event);
        }
    }
}
