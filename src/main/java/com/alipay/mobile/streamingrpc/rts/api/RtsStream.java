/*
 * Handle for one RTS session, returned by RtsService's newStreamForCreate, newStreamForConnect and
 * newStreamForJoin. Its methods mirror RtsService's rtsID-keyed calls without the rtsID, because
 * the stream is already bound to the session it was made for. start takes the event listener that
 * connect, create and join receive directly in RtsService, and that listener receives state
 * changes, messages and topic results. leave ends the session.
 */
package com.alipay.mobile.streamingrpc.rts.api;

import com.alipay.mobile.streamingrpc.rts.RtsStateType;

import java.util.List;
import java.util.Map;

/**
 * 用于后续消息交互;
 */
public interface RtsStream {
    /**
     * 离开退出消息会话;
     */
    void leave();

    /**
     * 发送消息;
     * @param message
     * @return RtsOpResult;
     */
    RtsPackage.RtsOpResult send(RtsMessage message);

    /**
     * 发送业务状态
     * @param bizStatus
     */
    void sendBizStatus(String bizStatus);

    /**
     * 发送app状态
     * @param background 是否后台
     */
    void sendAppStatus(boolean background);

    /**
     * 启动rts消息会话流程;
     * @param eventListener 事件回调函数;
     * @return RtsOpResult;
     */
    RtsPackage.RtsOpResult start(RtsEventListener eventListener);

    /**
     * Returns RtsStateType from the rts package, not the RtsPackage.RtsState that listeners
     * receive.
     */
    RtsStateType state();

    /**
     * 订阅消息;
     * @param type  参见RtsPackage.MessageType;
     * @param topics 订阅的主题名列表;
     * @return RtsOpResult;
     */
    RtsPackage.RtsOpResult subscribe(String type, List<String> topics);

    /**
     * 订阅消息;
     * @param type  参见RtsPackage.MessageType;
     * @param topics 订阅的主题名列表;
     * @param config 订阅的消息配置,如果是私信之类本来就已经订阅,则不需要;
     * @return RtsOpResult;
     */
    RtsPackage.RtsOpResult subscribe(String type, List<String> topics, Map<String, String> config);

    /**
     * 退订指定消息;
     * @param topicName 要退定的主题名称;
     * @return RtsOpResult;
     */
    RtsPackage.RtsOpResult unsubscribe(String topicName);
}
