// Stand-in for the mPaaS scan SDK's scan result: the decoded text and the kind of code.
package com.alipay.android.phone.scancode.export.adapter;

public class MPScanResult {
    private final String text;
    private final MPRecognizeType recognizeType;

    public MPScanResult(String text, MPRecognizeType recognizeType) {
        this.text = text;
        this.recognizeType = recognizeType;
    }

    public String getText() {
        return text;
    }

    public MPRecognizeType getMPRecognizeType() {
        return recognizeType;
    }
}
