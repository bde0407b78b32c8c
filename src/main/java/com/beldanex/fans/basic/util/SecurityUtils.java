/*
 * Encrypts and decrypts strings with the static data encryption component of SecurityGuardManager,
 * keyed by the app key that MpaasPropertiesUtil reads for the app. Both methods fetch the
 * component for the given context and call it with the same mode, key and auth code. Both return
 * null when the component is absent, or when any exception is thrown after its stack trace is
 * printed.
 */
package com.beldanex.fans.basic.util;

import android.content.Context;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.mpaas.mpaasadapter.api.MpaasPropertiesUtil;

/**
 * 字符串加密解密工具类[静态安全方式]
 */
public class SecurityUtils {

    private static final String AUTH_CODE = "";

    /**
     * 静态安全加密
     *
     * @param str 待加密字符串
     * @return 加密后字符串
     */
    public static String encrypt(Context context, String str) {
        String result = null;
        try {
            IStaticDataEncryptComponent staticDataEncryptionComp = SecurityGuardManager.getInstance(context).getStaticDataEncryptComp();
            if (null != staticDataEncryptionComp) {
                result = staticDataEncryptionComp.staticSafeEncrypt(16, getAppKey(), str, AUTH_CODE);
            }
        } catch (Exception se) {
            se.printStackTrace();
        }
        return result;
    }

    /**
     * 静态安全解密
     *
     * @param str 待解密字符串
     * @return 解密后字符串
     */
    public static String decrypt(Context context, String str) {
        String result = null;
        try {
            IStaticDataEncryptComponent staticDataEncryptionComp = SecurityGuardManager.getInstance(context).getStaticDataEncryptComp();
            if (null != staticDataEncryptionComp) {
                result = staticDataEncryptionComp.staticSafeDecrypt(16, getAppKey(), str, AUTH_CODE);
            }
        } catch (Exception se) {
            se.printStackTrace();
        }
        return result;
    }

    /**
     * 获取项目Appkey
     *
     * @return appkey
     */
    public static String getAppKey() {
        // The key is read through BaseUtil's base context, not the context passed to encrypt or
        // decrypt.
        return MpaasPropertiesUtil.getAppKey(BaseUtil.getBaseContext());
    }
}
