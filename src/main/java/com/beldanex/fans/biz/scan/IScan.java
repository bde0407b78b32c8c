/*
 * Names the two scan modes: QR code and avatar.
 */
package com.beldanex.fans.biz.scan;

public interface IScan {
    public static enum ScanType {
        QR_CODE, // 二维码扫码
        AVATAR;  // 头像扫码
    }
}
