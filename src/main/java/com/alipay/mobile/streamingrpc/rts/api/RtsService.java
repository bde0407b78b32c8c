package com.alipay.mobile.streamingrpc.rts.api;

import com.alipay.mobile.streamingrpc.rts.RtsStateType;

import java.util.List;
import java.util.Map;

/**
 * RTS主入口函数,用于后面处理各种数据流;
 */
public interface RtsService {
    /**
     * 创建rts服务;与创建不同的是客户端需要提供rtsID;
     * @param rtsID  用户自定义rtsID,即后续流程都基于此rtsID进行;
     * @param userInfo 用户信息;
     * @param basicInfo 基本信息,比如起始消息ID;
     * @param eventListener 事件回调函数;
     * @return RtsOpResult;
     */
    public RtsPackage.RtsOpResult connect(String rtsID, RtsUserInfo userInfo, RtsCommonInfo basicInfo, RtsEventListener eventListener);

    /**
     * 创建直播间;
     * @param rtsID  用户自定义rtsID,即后续流程都基于此rtsID进行;
     * @param userInfo 用户信息;
     * @param basicInfo 基本信息,比如起始消息ID;
     * @param eventListener 事件回调函数;
     * @return RtsOpResult;
     */
    public RtsPackage.RtsOpResult create(String rtsID, RtsUserInfo userInfo, RtsCommonInfo basicInfo, RtsEventListener eventListener);

    /**
     * 加入直播间;
     * @param rtsID  用户自定义rtsID,即后续流程都基于此rtsID进行;
     * @param userInfo 用户信息;
     * @param basicInfo 基本信息,比如起始消息ID;
     * @param eventListener 事件回调函数;
     * @return RtsOpResult;
     */
    public RtsPackage.RtsOpResult join(String rtsID, RtsUserInfo userInfo, RtsCommonInfo basicInfo, RtsEventListener eventListener);

    /**
     * 离开直播间;
     * @param rtsID 直播间唯一ID;
     */
    void leave(String rtsID);

    /**
     * 获取rts状态
     * @param rtsID
     * @return
     */
    public RtsStateType state(String rtsID);

    /**
     * 订阅消息;
     * @param rtsID 直播间唯一ID;
     * @param type  参见RtsPackage.MessageType;
     * @param topics 订阅的主题名列表;
     * @return RtsOpResult;
     */
    RtsPackage.RtsOpResult subscribe(String rtsID, String type, List<String> topics);

    /**
     * 订阅消息;
     * @param rtsID 直播间唯一ID;
     * @param type  参见RtsPackage.MessageType;
     * @param topics 订阅的主题名列表;
     * @param config 订阅的消息配置,如果是私信之类本来就已经订阅,则不需要;
     * @return RtsOpResult;
     */
    RtsPackage.RtsOpResult subscribe(String rtsID, String type, List<String> topics, Map<String, String> config);

    /**
     * 退订指定消息;
     * @param rtsID 直播间唯一ID;
     * @param topicName 要退定的主题名称;
     * @return RtsOpResult;
     */
    RtsPackage.RtsOpResult unsubscribe(String rtsID, String topicName);

    /**
     * 会话创建时使用;
     * @param rtsID
     * @param unit
     * @param basicInfo
     * @return
     */
    RtsStream newStreamForCreate(String rtsID, RtsUserInfo unit, RtsCommonInfo basicInfo);

    /**
     *  会话连接时使用;
     * @param rtsID
     * @param unit
     * @param basicInfo
     * @return
     */
    RtsStream newStreamForConnect(String rtsID, RtsUserInfo unit, RtsCommonInfo basicInfo);

    /**
     * 会话加入时使用;
     * @param rtsID
     * @param unit
     * @param basicInfo
     * @return
     */
    RtsStream newStreamForJoin(String rtsID, RtsUserInfo unit, RtsCommonInfo basicInfo);

    /**
     * 发送消息;
     * @param rtsID
     * @param message
     * @return RtsOpResult;
     */
    RtsPackage.RtsOpResult send(String rtsID, RtsMessage message);

    /**
     * 发送业务状态
     * @param rtsID
     * @param bizStatus
     */
    void sendBizStatus(String rtsID, String bizStatus);

    /**
     * 发送app状态
     * @param background 是否后台
     */
    void sendAppStatus(boolean background);

}
