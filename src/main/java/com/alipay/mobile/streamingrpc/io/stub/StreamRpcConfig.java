/*
 * Exposes stream RPC switches read from one shared config item. Most getters read a field inside
 * try and, if the read throws, log the error and return a fixed default, so callers always get a
 * boolean. allowLogin and allowReportError read their fields without that guard.
 */
package com.alipay.mobile.streamingrpc.io.stub;

import com.alipay.mobile.common.transport.config.StreamRpcConfigItem;
import com.alipay.mobile.common.transport.utils.LogCatUtil;

import java.util.List;

public class StreamRpcConfig {

    private static final String TAG = "StreamRpcConfig";
    /**
     * Taken once when the class loads; the getters read its fields on every call rather than
     * caching them.
     */
    private static StreamRpcConfigItem config = StreamRpcConfigItem.getInstance();

    /**
     * get delayAck from conf
     */
    public static boolean allowDelayAck() {
        // Returns false when the read fails.
        boolean value = false;
        try {
            value = config.delayAck;
        } catch (Throwable t) {
            LogCatUtil.info(TAG, "allowDelayAck ex=" + t.toString());
        }
        return value;
    }

    /**
     * whether to add the RTS start state
     */
    public static boolean isAddRtsStartState() {
        // Returns true when the read fails; the same default holds for client info, background
        // reporting and the new foreground check.
        boolean value = true;
        try {
            value = config.isAddStartStatus;
        } catch (Throwable t) {
            LogCatUtil.info(TAG, "isAddRtsStartState ex=" + t.toString());
        }
        return value;
    }

    public static boolean isEnableCarryClientInfo() {
        boolean value = true;
        try {
            value = config.enableCarryClientInfo;
        } catch (Throwable t) {
            LogCatUtil.info(TAG, "isEnableCarryClientInfo ex=" + t.toString());
        }
        return value;
    }


    public static boolean isEnableLogSampling() {
        // Returns false when the read fails; with sampling off, uploadLog marks every record
        // FATAL.
        boolean value = false;
        try {
            value = config.enableLogSampling;
        } catch (Throwable t) {
            LogCatUtil.info(TAG, "isEnableLogSampling ex=" + t.toString());
        }
        return value;
    }

    public static boolean isEnableReconnInterval() {
        boolean value = false;
        try {
            value = config.enableReconnInterval;
        } catch (Throwable t) {
            LogCatUtil.info(TAG, "isEnableReconnInterval ex=" + t.toString());
        }
        return value;
    }

    public static boolean isEnableReportRtsBackground() {
        boolean value = true;
        try {
            value = config.enableReportRtsBackground;
        } catch (Throwable t) {
            LogCatUtil.info(TAG, "isEnableReportRtsBackground ex=" + t.toString());
        }
        return value;
    }


    /**
     * Because the default is true, a failed read makes RtsCommonUtils use AppInfoUtil.
     */
    public static boolean isEnableUseNewFgbgInterface() {
        boolean value = true;
        try {
            value = config.enableUseNewFgbgInterface;
        } catch (Throwable t) {
            LogCatUtil.info(TAG, "isEnableUseNewFgbgInterface ex=" + t.toString());
        }
        return value;
    }


    /**
     * Returns false for a null list or any failure; otherwise List.contains matches by equals, so
     * the comparison is case-sensitive.
     */
    public static boolean isFgRts(String rtsName) {
        boolean ret = false;
        try {
            List<String> list = config.fgRtsList;
            if (list != null){
                ret =  list.contains(rtsName);
            }
        } catch (Throwable t) {
            LogCatUtil.info(TAG, "isFgRts ex=" + t.toString());
        }
        return ret;
    }

    /**
     * Unlike the guarded getters, a failure reading the field here propagates to the caller.
     */
    public static boolean allowLogin() {
        return config.allowLogin;
    }

    public static boolean allowReportError() {
        return config.reportError;
    }
}
