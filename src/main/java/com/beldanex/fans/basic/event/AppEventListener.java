/*
 * Single callback through which AppEventManager delivers each AppEvent to subscribers.
 */
package com.beldanex.fans.basic.event;

public interface AppEventListener {
    /**
     * 某类事件发生了，由你（订阅者）决定做什么
     */
    void onAppEvent(AppEvent event);
}
