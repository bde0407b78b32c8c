/*
 * Static helpers that return identifiers for the current device: a token from the device-token
 * client, a color label from the security SDK and the device id held by the logging context. The
 * calls are independent, and the class keeps no state besides its logger and two fixed init
 * values.
 */
package com.beldanex.fans.foundation.security;

import android.content.Context;

import com.alipay.alipaysecuritysdk.face.APDeviceColor;
import com.alipay.deviceid.DeviceTokenClient;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;

/**
 * 设备指纹工具类
 */
public class DeviceFingerprintUtil {
    private static final Logger logger = LogManager.getLogger(DeviceFingerprintUtil.class);
    private static final String appName = "zorro";
    private static final String appKeyClient = "YOUR_APP_KEY_CLIENT";

    /**
     * Calls initToken on every invocation with the fixed app name and client key, then reads
     * apdidToken from the same singleton's current token result.
     */
    public static String getApdid() {
        //获取工作空间上下文
        Context context = BaseUtil.getBaseContext();

        //初始化获取token信息
        DeviceTokenClient.getInstance(context).initToken(appName, appKeyClient, null);

        //获取token信息
        DeviceTokenClient deviceTokenClient = DeviceTokenClient.getInstance(context);

        String token = deviceTokenClient.getTokenResult().apdidToken;

        return token;
    }

    public static String getDeviceColor() {
        String res = null;
        // Any exception is logged and turned into a null return, so callers must handle null.
        try {
            res = APDeviceColor.getColorLabel();
        } catch (Exception e) {
            logger.error(e.toString());
        }
        return res;
    }

    /**
     * The device id the log context keeps for this install.
     */
    public static String getUtdid() {
        return LoggerFactory.getLogContext().getDeviceId();
    }
}
