/*
 * Reports whether the app is in the foreground, choosing between two platform checks according to
 * a StreamRpcConfig switch.
 */
package com.alipay.mobile.streamingrpc.io.stub;

import com.alipay.mobile.common.netsdkextdependapi.appinfo.AppInfoUtil;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transport.utils.MiscUtils;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;

public class RtsCommonUtils {

    private static final String TAG = "RtsCommonUtils";

    public static boolean isInForeground(){
        try {
            if (StreamRpcConfig.isEnableUseNewFgbgInterface()){
                return !AppInfoUtil.isInBackground();
            }else{
                return MiscUtils.isAtFrontDesk(TransportEnvUtil.getContext());
            }
        } catch (Throwable t){
            LogCatUtil.warn(TAG, "isInForeground ex=" + t.toString());
        }
        return true;
    }

    private RtsCommonUtils(){

    }
}
