// Stand-in for the security SDK's device-colour label (its risk grade of the device); unavailable
// here, so there is no label.
package com.alipay.alipaysecuritysdk.face;

public class APDeviceColor {
    public static String getColorLabel() {
        return null;
    }
}
