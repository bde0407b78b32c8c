// Stand-in for the location SDK's encryption context: a key of its own (extData), else the index
// of the app key in the security key store.
package com.alipay.mobile.common.lbs.encrypt;

public class DataContext {
    public byte[] extData;
    public int index;
}
