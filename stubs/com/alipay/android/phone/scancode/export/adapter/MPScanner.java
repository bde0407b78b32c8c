// Stand-in for the mPaaS scan SDK's scanner. The camera scanner is not rebuilt: no camera can be
// opened here, so openCameraAndStartScan throws and the torch stays off. Scanning a bitmap decodes
// it with ZXing core and answers null when it holds no code.
package com.alipay.android.phone.scancode.export.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.TextureView;

import com.alipay.android.phone.scancode.export.listener.MPImageGrayListener;
import com.alipay.android.phone.scancode.export.listener.MPScanListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class MPScanner {
    private final Context context;
    private MPRecognizeType recognizeType = MPRecognizeType.QR_CODE;
    private MPScanListener scanListener;
    private MPImageGrayListener imageGrayListener;
    private TextureView displayView;
    private Rect scanRegion;

    public MPScanner(Context context) {
        this.context = context;
    }

    public void setRecognizeType(MPRecognizeType type) {
        this.recognizeType = type;
    }

    public void setMPScanListener(MPScanListener listener) {
        this.scanListener = listener;
    }

    public void setMPImageGrayListener(MPImageGrayListener listener) {
        this.imageGrayListener = listener;
    }

    public void setDisplayView(TextureView view) {
        this.displayView = view;
    }

    public void setScanRegion(Rect rect) {
        this.scanRegion = rect;
    }

    public void openCameraAndStartScan() {
        throw new IllegalStateException("camera unavailable");
    }

    public void closeCameraAndStopScan() {
    }

    /** No camera is open, so there is none to hand out. */
    public Camera getCamera() {
        return null;
    }

    /** The torch belongs to the camera: it stays off. */
    public boolean switchTorch() {
        return false;
    }

    /** No sound is played. */
    public void beep() {
    }

    public MPScanResult scanFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (recognizeType == MPRecognizeType.QR_CODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.complementOf(EnumSet.of(BarcodeFormat.QR_CODE)));
        }
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return new MPScanResult(result.getText(), recognizeType);
        } catch (NotFoundException e) {
            return null;
        }
    }

    public void release() {
        scanListener = null;
        imageGrayListener = null;
        displayView = null;
    }
}
