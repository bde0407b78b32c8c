/*
 * Mutable holder for one path string, public and initially null.
 */
package com.alipay.android.phone.blox.data;

public class BloxPath {
    public String path;

    @Override
    public String toString() {
        return "BloxPath{" +
                "path='" + path + '\'' +
                '}';
    }
}
