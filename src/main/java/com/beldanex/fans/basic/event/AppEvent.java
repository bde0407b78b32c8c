package com.beldanex.fans.basic.event;

import java.util.Map;

/**
 * 应用事件对象
 */
public class AppEvent {
    public enum Kind {
        coldStartup,//冷启动
        hotStartup,//热启动
        becomeActive,//回到前台
        enterBackground,//进入后台
        networkChanged,//网络状态变更
        agreeUserPrivacy,//同意隐私协议
        homeTabChanged,//首页tab切换
        homeTabReClicked,//首页tab重复点击
        pageChanged//页面切换
    }

    /**
     * Listener form that takes the event through onEvent; it is an AppEventListener, so it is
     * registered and removed like any other.
     */
    public interface Listener extends AppEventListener {
        void onEvent(AppEvent event);

        @Override
        default void onAppEvent(AppEvent event) {
            onEvent(event);
        }
    }

    /**
     * fireAppEvent sets only kind and time here, so params stays null; dispatch also sets params.
     */
    public Kind kind;
    public long time;
    public Map<String,String> params;

    public long getTimeStamp() {
        return time;
    }
}
