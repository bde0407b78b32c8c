/*
 * Carries one bus event: the type string the bus matches on, an optional message and payload, a
 * sticky flag that makes the bus keep it as the latest of its type, and a consumed flag.
 */
package com.beldanex.fans.basic.player.event;

/**
 * 事件bean，内部包含消息类型，消息类型定义参见IPlayerEventType
 */
public class PlayerEvent {
    /**
     * type类型
     * 见{@link IPlayerEventType}
     */
    public String type;
    /**
     * 消息描述（用于展示，或者log）
     */
    public String msg;
    /**
     * 消息携带的数据
     */
    public Object data;


    /**
     * Volatile so isConsumed on another thread sees the change; once set it is never cleared.
     */
    private volatile boolean consumed;

    /**
     * 是否是黏事件，同一事件只保留最新发送的一次
     */
    public boolean isSticky;

    public PlayerEvent(String type) {
        this(type, null);
    }

    public PlayerEvent(String type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public PlayerEvent(String type, String msg, Object data) {
        this.type = type;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Checks before and inside the lock so the flag is written at most once, and already consumed
     * events skip the lock.
     */
    protected void consume() {
        if (!consumed) {
            synchronized (this) {
                if (!consumed) {
                    consumed = true;
                }
            }
        }
    }

    public boolean isConsumed() {
        return consumed;
    }

    public boolean isSticky() {
        return isSticky;
    }

    /**
     * Returns this, so a sticky event can be built and posted in one expression, e.g. new
     * PlayerEvent(type).setSticky(true).
     */
    public PlayerEvent setSticky(boolean sticky) {
        isSticky = sticky;
        return this;
    }

    @Override
    public String toString() {
        return "PlayerEvent{" +
                "type='" + type + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", consumed=" + consumed +
                '}';
    }
}
