/*
 * Backend of StorageManager: common and secure byte-array values by key, with transmit (sync)
 * and async writes, large data and a commit. Result receives large data read asynchronously.
 */
package com.alipay.mobile.common.transportext.amnet;

public interface Storage {
    byte[] getCommon(String k);

    byte[] getSecure(String k);

    void putCommon(String k, byte[] v);

    void putCommonTransmit(String k, byte[] v);

    void putCommonAsync(String k, byte[] v);

    void removeCommon(String k);

    void putSecure(String k, byte[] v);

    void putSecureTransmit(String k, byte[] v);

    void putSecureAsync(String k, byte[] v);

    byte[] getBigData(String k, boolean encry);

    void getBigDataAsync(String k, boolean encry, int stepupFlag, Result result);

    void putBigDataAsync(String k, byte[] d, boolean encry);

    void removeBigData(String k);

    void putCommit();

    interface Result {
        void onResult(String k, byte[] data);
    }
}
