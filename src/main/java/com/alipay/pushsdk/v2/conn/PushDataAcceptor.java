/*
 * Receives network data events, keeps only those on the push channel, and turns each payload into
 * a Message that it passes to the dispatcher given at construction. A null event, a non-push
 * channel, or a payload that fails JSON parsing is logged and dropped, so it never reaches the
 * dispatcher. recycle and tell only log.
 */
package com.alipay.pushsdk.v2.conn;

import com.alipay.mobile.common.amnet.api.AcceptDataListener;
import com.alipay.mobile.common.amnet.api.model.AcceptedData;
import com.alipay.mobile.common.amnet.api.model.ChannelType;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.Message;
import com.alipay.pushsdk.v2.data.IncomingMessageDispatcher;

import java.util.Map;

import org.json.JSONException;

public class PushDataAcceptor implements AcceptDataListener {

    private final IncomingMessageDispatcher mDispatcher;

    private static final String TAG = "mPush.PushDataAcceptor";

    public PushDataAcceptor(IncomingMessageDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    @Override
    public void onAcceptedDataEvent(AcceptedData data) {
        if (data == null) {
            LogUtil.w(TAG, "received null data.");
            return;
        }

        if (!ChannelType.isPush(data.channel)) {
            // The cast makes the byte channel value log as a number.
            LogUtil.d(TAG, "discard this message because of non-push data, type = " + (int) data.channel);
            return;
        }

        try {
            // Parsing happens before dispatch, so the dispatcher only ever sees parsed messages;
            // only JSONException is caught here, so other runtime exceptions from parsing or
            // dispatching reach the caller.
            Message msg = Message.createFromJSON(data.data);
            mDispatcher.dispatch(msg);
        } catch (JSONException e) {
            LogUtil.w(TAG, "error in creating message object. e = " + e.getMessage());
        }
    }

    @Override
    public void recycle(byte channel, Map<String, String> map, byte[] bytes) {
        LogUtil.d(TAG, "recycle is called, but no implementation.");
    }

    @Override
    public void tell(byte channel, long receiptId, int length, int result) {
        LogUtil.d(TAG, "tell is called, but no implementation.");
    }

}
