// Stand-in for the Security Guard's static data store: extra data kept by key.
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    String getExtraData(String key);
}
