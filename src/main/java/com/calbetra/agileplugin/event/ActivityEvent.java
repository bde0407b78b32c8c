package com.calbetra.agileplugin.event;

/** Something that happened in a plugin's proxy activity: type 1 key event, 2 touch event, 3 activity created (data: the activity name). */
public class ActivityEvent {
    public final String pluginName;
    public final int type;
    public final Object data;
    public final long time = System.currentTimeMillis();

    private ActivityEvent(String pluginName, int type, Object data) {
        this.pluginName = pluginName;
        this.type = type;
        this.data = data;
    }

    public static ActivityEvent create(String pluginName, int type, Object data) {
        return new ActivityEvent(pluginName, type, data);
    }

    @Override
    public String toString() {
        return "ActivityEvent{plugin=" + pluginName + ", type=" + type + ", data=" + data + "}";
    }
}
