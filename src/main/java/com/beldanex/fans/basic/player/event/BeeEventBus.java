/*
 * Routes player events to listeners by exact type string. register adds a listener to one
 * CopyOnWriteArrayList per type, or to the catch-all list stored under SCHEME_ALL_INFO when no
 * types are given. postEvent first stores sticky events, then calls the listeners of the matching
 * type, then the catch-all listeners. getListenerList creates lists lazily and is the only place
 * that does so, and getStickyEvent returns the newest sticky event of a type.
 */
package com.beldanex.fans.basic.player.event;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 播放器内部事件总线，使用map+list模式
 * 使用方式采用订阅者模式，消费者自行注册订阅一个或者多个唯一type
 */
public class BeeEventBus {
    /**
     * 事件监听器map
     */
    private Map<String, List<IEventListener>> mListenerMap = new ConcurrentHashMap<>();

    /**
     * 粘性事件管理
     */
    private Map<String, PlayerEvent> mStickyEvent = new ConcurrentHashMap<>();

    /**
     * 注册订阅，未指定type时订阅全部事件
     * @param allowedEvent
     * @param eventListener
     */
    public void register(List<String> allowedEvent, IEventListener eventListener) {
        // A null or empty type list subscribes the listener to every event; the contains check
        // makes repeated registration of the same listener a no-op.
        if (allowedEvent == null || allowedEvent.size() == 0) {
            if (eventListener != null) {
                List<IEventListener> list = getListenerList(IPlayerEventType.SCHEME_ALL_INFO);
                if (list != null && !list.contains(eventListener)) {
                    list.add(eventListener);
                }
            }
            return;
        }

        for (String eventType : allowedEvent) {
            if (eventListener == null) {
                continue;
            }

            // Empty types are skipped, because getListenerList returns null for them.
            if (TextUtils.isEmpty(eventType)) {
                continue;
            }

            List<IEventListener> list = getListenerList(eventType);
            if (list != null && !list.contains(eventListener)) {
                list.add(eventListener);
            }
        }
    }

    public void postEvent(String eventType) {
        postEvent(new PlayerEvent(eventType));
    }

    /**
     * 发送事件，查询type对应的监听列表，然后循环执行事件处理
     */
    public void postEvent(PlayerEvent playerEvent) {
        postEvent(playerEvent, false);
    }

    public void postEvent(PlayerEvent playerEvent, boolean stopPropagation) {
        // The sticky event is stored even when nobody listens, and it replaces any earlier sticky
        // event of the same type, so two sticky progress posts leave only the second in the map.
        if (playerEvent.isSticky()) {
            mStickyEvent.put(playerEvent.type, playerEvent);
        }

        // With no list registered at all, nothing is delivered; only the sticky store above has
        // happened.
        if (mListenerMap.size() > 0) {
            Set<String> keySet = mListenerMap.keySet();
            if (keySet != null && keySet.size() > 0) {
                for (String key : keySet) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    if (TextUtils.isEmpty(playerEvent.type)) {
                        continue;
                    }

                    // Matching is by equality only, so a listener registered for
                    // SCHEME_PLAYER_INFO does not receive TYPE_VIDEO_PAUSE.
                    if (key.equals(playerEvent.type)) {
                        postEventToList(mListenerMap.get(key), playerEvent, stopPropagation);
                    }
                }
            }

            // Catch-all listeners run after the type listeners; this call also creates an empty
            // catch-all list if none exists yet.
            List<IEventListener> list = getListenerList(IPlayerEventType.SCHEME_ALL_INFO);
            if (list != null && list.size() > 0) {
                postEventToList(list, playerEvent, stopPropagation);
            }
        }
    }

    /**
     * 事件发送
     * @param listenerList
     * @param playerEvent
     */
    private void postEventToList(List<IEventListener> listenerList, PlayerEvent playerEvent, boolean stopPropagation) {
        // Listeners are called in registration order. When one returns true and stopPropagation is
        // set, the rest of this list is skipped, but postEvent still calls the catch-all list
        // afterwards.
        if (listenerList != null && listenerList.size() > 0) {
            for (IEventListener eventListener : listenerList) {
                if (eventListener != null) {
                    if (eventListener.consumeEvent(playerEvent)) {
                        if (stopPropagation) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized so the get-then-put creates just one list per type when two threads register at
     * once; without it one registration could land in a list that is then replaced.
     */
    private synchronized List<IEventListener> getListenerList(String type) {
        if (!TextUtils.isEmpty(type) && mListenerMap != null) {
            List<IEventListener> list = mListenerMap.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                mListenerMap.put(type, list);
            }

            return list;
        }

        return null;
    }

    /**
     * Returns null when no sticky event of that type was posted.
     */
    public PlayerEvent getStickyEvent(String stickyType) {
        return mStickyEvent.get(stickyType);
    }

    public interface IEventListener {
        boolean consumeEvent(PlayerEvent playerEvent);
    }
}
