/*
 * Runs an Alipay payment in two stages. The model overload asks AlipayOrderInfoService for an
 * order string for the item. On a successful NativeResult it hands that string to the String
 * overload, which runs the SDK's PayTask on a new thread. If the order info cannot be fetched, the
 * listener's onFailure gets an empty JSONObject. Every payV2 call that returns, whatever its
 * status, is reported through onSuccess.
 */
package com.beldanex.fans.foundation.tradepay;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulax.common.utils.JSONUtils;
import com.alipay.sdk.app.PayTask;
import com.beldanex.fans.foundation.oauth.PayResult;
import com.beldanex.fans.framework.NativeResult;

import java.util.Map;

public class AlipayManager {

    public interface Listener {
        void onFailure(JSONObject extendInfo);

        void onSuccess(JSONObject extendInfo);
    }

    /**
     * params is not read, so the returned model's itemId stays null until the caller sets it.
     */
    public static AlipayModel makeAlipayModel(JSONObject params) {
        return new AlipayModel();
    }

    /**
     * Fetches order info for model.itemId, then starts payment with it. If the order request does
     * not succeed, the listener's onFailure is called.
     */
    public static void tradePay(Activity activity, AlipayModel model, Listener listener) {
        AlipayOrderInfoService service = new AlipayOrderInfoService();
        service.tradePay(model.itemId, new AlipayOrderInfoService.Callback() {
            @Override
            public void onReceive(String orderInfo, NativeResult result) {
                if (result != null && result.isSuccess()) {
                    AlipayManager.tradePay(activity, orderInfo, listener);
                } else {
                    listener.onFailure(new JSONObject());
                }
            }
        });
    }

    /**
     * payV2 blocks while the Alipay cashier runs, so it is started on a fresh Thread for each
     * call. The listener is therefore invoked on that background thread, not on the UI thread.
     */
    public static void tradePay(final Activity activity, final String orderInfo, final Listener listener) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PayResult payResult = new PayResult(result);
                JSONObject pay = new JSONObject();
                // The SDK's resultStatus string is parsed with Integer.valueOf, so a status of
                // "6001" is stored as the number 6001.
                pay.put("error", Integer.valueOf(payResult.getResultStatus()));
                pay.put("errorMessage", payResult.getMemo());
                pay.put("data", JSONUtils.parseObject(payResult.getResult()));
                // onSuccess is called even for a cancelled or failed payment, so callers must read
                // the error field to learn the outcome.
                listener.onSuccess(pay);
            }
        };

        // 启动支付线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
