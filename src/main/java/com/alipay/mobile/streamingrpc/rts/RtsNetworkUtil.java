/*
 * Maps the transport layer's integer network type for the app context onto the protobuf
 * RtsNetworkType enum.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transport.utils.NetworkUtils;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;
import com.alipay.mobile.streamingrpc.rts.pb.RtsNetworkType;

public class RtsNetworkUtil {

    private static String TAG = "RtsNetworkUtil";

    /**
     * 获取网络类型
     *
     * @return 网络类型
     */
    public static RtsNetworkType getRtsNetworkType() {
        // This starting value is the result for unknown codes and for any exception, so callers
        // always receive one of the enum's constants.
        RtsNetworkType netType = RtsNetworkType.NETWORK_UNREACHABLE;

        try {
            int nTransportNetType = NetworkUtils.getNetworkType(TransportEnvUtil.getContext());
            // 传输层网络类型：1=2G, 2=3G, 3=WIFI, 4=4G, 5=5G
            switch (nTransportNetType) {
                case 3:
                    netType = RtsNetworkType.NETWORK_WIFI;
                    break;
                case 1:
                    netType = RtsNetworkType.NETWORK_2G;
                    break;
                case 2:
                    netType = RtsNetworkType.NETWORK_3G;
                    break;
                case 4:
                    netType = RtsNetworkType.NETWORK_4G;
                    break;
                case 5:
                    netType = RtsNetworkType.NETWORK_5G;
                    break;
                // Codes outside 1 to 5, such as 0 or negatives, leave the result at
                // NETWORK_UNREACHABLE.
                default:
                    break;
            }
        } catch (Throwable e) {
            // Catching Throwable keeps failures from the context lookup or from NetworkUtils away
            // from the caller; they are only logged.
            LogCatUtil.error(TAG, "getRtsNetworkType exception="+e.toString());
        }
        return netType;
    }
}
