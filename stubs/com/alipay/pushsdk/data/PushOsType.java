// Stand-in for the push SDK's PushOsType: the vendor ROM families it tells apart.
package com.alipay.pushsdk.data;

public enum PushOsType {
    HUAWEI, XIAOMI, OPPO, VIVO, MEIZU, OTHER, UNKNOWN
}
