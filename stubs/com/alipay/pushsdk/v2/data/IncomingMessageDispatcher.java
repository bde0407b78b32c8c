// Stand-in for the push SDK's dispatcher of received messages (to notifications or the app).
package com.alipay.pushsdk.v2.data;

import com.alipay.pushsdk.v2.Message;

public interface IncomingMessageDispatcher {
    void dispatch(Message message);
}
