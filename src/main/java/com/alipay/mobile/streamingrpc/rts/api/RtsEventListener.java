package com.alipay.mobile.streamingrpc.rts.api;

/**
 * rts事件回调;
 */
public interface RtsEventListener {
    /**
     * 状态变化通知;
     * @param state 基本状态值,参见RtsPackage.RtsState;
     * @param reason 详细原因字符串,用于错误指示;
     */
    void onStateChanged(RtsPackage.RtsState state, String reason);

    /**
     * 收到消息通知;
     * @param message
     */
    void onMessage(RtsMessage message);

    /**
     * 收到订阅结果;
     * @param subresult
     */
    void onTopicState(RtsTopicState subresult);
}
