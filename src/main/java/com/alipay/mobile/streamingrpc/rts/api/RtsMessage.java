/*
 * Carries one message sent through RtsService.send or RtsStream.send, or delivered through
 * RtsEventListener.onMessage. It holds the topic type, remote ID, optional business ID, payload
 * type name, an okio ByteString payload and a message ID. Every field except priority is final,
 * and priority defaults to low.
 */
package com.alipay.mobile.streamingrpc.rts.api;

import okio.ByteString;

/**
 * rts消息;
 */
public class RtsMessage {
    /**
     * 消息优先级,使用类 RtsPackage.MessagePrio
     */
    private RtsPackage.MessagePrio prio = RtsPackage.MessagePrio.MessagePrioLow;

    /**
     * 主题消息类型,使用类 RtsPackage.MessageType
     */
    private final RtsPackage.MessageType type;

    /**
     * 远端ID;
     */
    private final String remoteID;

    /**
     * 业务ID，比如一次面签过程的唯一标识，该字段服务端仅做简单保存和传递
     */
    private final String bizID;

    /**
     * 载荷类型;
     */
    private final String payloadType;

    /**
     * 载荷数据;
     */
    private final ByteString payload;

    /**
     * 主题消息ID;
     */
    private final long msgID;

    /**
     * Shortest form, for one-to-one messages: the type is fixed to private, priority stays low,
     * bizID is null and msgID is 0.
     */
    public RtsMessage(String remoteID, String payloadType, ByteString payload) {
        this.type = RtsPackage.MessageType.MessageTypePrivate;
        this.remoteID = remoteID;
        this.bizID = null;
        this.payloadType = payloadType;
        this.payload = payload;
        this.msgID = 0;
    }

    /**
     * Sets the business ID but leaves msgID at 0, as every constructor without a msgID argument
     * does.
     */
    public RtsMessage(RtsPackage.MessagePrio prio, RtsPackage.MessageType type, String remoteID, String payloadType, ByteString payload, String bizID) {
        this.prio = prio;
        this.type = type;
        this.remoteID = remoteID;
        this.bizID = bizID;
        this.payloadType = payloadType;
        this.payload = payload;
        this.msgID = 0;
    }

    /**
     * Sets msgID, leaves bizID null.
     */
    public RtsMessage(RtsPackage.MessagePrio prio, RtsPackage.MessageType type, String remoteID, String payloadType, ByteString payload,
                      long msgID) {
        this.prio = prio;
        this.type = type;
        this.remoteID = remoteID;
        this.bizID = null;
        this.payloadType = payloadType;
        this.payload = payload;
        this.msgID = msgID;
    }


    /**
     * The only constructor that sets both msgID and bizID.
     */
    public RtsMessage(RtsPackage.MessagePrio prio, RtsPackage.MessageType type, String remoteID, String payloadType, ByteString payload,
                      long msgID, String bizID) {
        this.prio = prio;
        this.type = type;
        this.remoteID = remoteID;
        this.bizID = bizID;
        this.payloadType = payloadType;
        this.payload = payload;
        this.msgID = msgID;
    }

    public String getBizID() {
        return bizID;
    }

    public long getMsgID() {
        return msgID;
    }

    public ByteString getPayload() {
        return payload;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public RtsPackage.MessagePrio getPrio() {
        return prio;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public RtsPackage.MessageType getType() {
        return type;
    }

    /**
     * Priority is the only field that can change after construction; the value is stored as given,
     * null included.
     */
    public void setPrio(RtsPackage.MessagePrio prio) {
        this.prio = prio;
    }

}
