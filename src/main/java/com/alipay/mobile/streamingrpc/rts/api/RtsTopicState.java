/*
 * Result of one subscribe or unsubscribe, delivered through RtsEventListener.onTopicState. The
 * constructor's errMsg argument is what getResult returns, and getTopicName returns the name.
 */
package com.alipay.mobile.streamingrpc.rts.api;

/**
 * 主题订阅状态;
 */
public class RtsTopicState {
    /**
     * 是否为订阅操作;
     */
    private final boolean isSub;

    /**
     * 主题消息名字;
     */
    private final String name;

    /**
     * 订阅结果值;
     */
    private final String result;

    public RtsTopicState(boolean isSubscribe, String name, String errMsg) {
        this.isSub = isSubscribe;
        this.name = name;
        this.result = errMsg;
    }

    public String getResult() {
        return result;
    }

    public String getTopicName() {
        return this.name;
    }
    public boolean isSubscribe() {
        return this.isSub;
    }
}
