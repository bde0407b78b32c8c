// Stand-in for the amnet long-link SDK's listener base: link and stream events, each ignored unless overridden.
package com.alipay.mobile.common.amnet.api;

import com.alipay.mobile.common.amnet.api.model.AcceptedData;
import com.alipay.mobile.common.transportext.amnet.Initialization;

import java.util.Map;

public class AmnetListenerAdpter implements AcceptDataListener {
    public void change(int connectionState) {
    }

    public void notifyInitResponse(Initialization.RspInit response) {
    }

    public void panic(int kind, String msg) {
    }

    public void report(String key, double value) {
    }

    public void restrict(int timeInS, String msg) {
    }

    public void touch(int kind, String host, String ip, String ua, String rua) {
    }

    public void onFinalErrorEvent(long receipt, int resultCode, String resultMsg, Map<String, String> responseHeaders) {
    }

    @Override
    public void onAcceptedDataEvent(AcceptedData data) {
    }

    @Override
    public void recycle(byte channel, Map<String, String> header, byte[] body) {
    }

    @Override
    public void tell(byte channel, long receiptId, int length, int result) {
    }
}
