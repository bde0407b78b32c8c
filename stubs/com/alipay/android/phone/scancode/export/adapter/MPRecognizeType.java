// Stand-in for the mPaaS scan SDK's recognize types: which kind of code a scanner looks for.
package com.alipay.android.phone.scancode.export.adapter;

public enum MPRecognizeType {
    QR_CODE,
    BAR_CODE
}
