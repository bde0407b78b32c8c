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
        networkChanged//网络状态变更
    }

    /**
     * fireAppEvent sets only kind and time here, so params stays null.
     */
    public Kind kind;
    public long time;
    public Map<String,String> params;
}
