/*
 * Renders the dialog's card layout to a bitmap, passes it through scaleBitmap and compressToBytes,
 * and emits the resulting array as the single item for ShareImageConsumer.
 */
package com.beldanex.fans.foundation.share.dialog;

import android.graphics.Bitmap;

import com.beldanex.fans.remas.util.ImageUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 生成图片并分发处理
 */
public class ShareImageSubscriber implements ObservableOnSubscribe<byte[]> {

    public final ShareResultListener listener;

    public ShareImageSubscriber(ShareResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
        // Capturing again here, rather than reusing the bytes from the cover load, picks up the QR
        // code and anything else drawn since.
        Bitmap cardMap = ImageUtils.createBitmapFromView(listener.dialog.cardLayout);
        cardMap = ImageUtils.scaleBitmap(cardMap, 2, true);
        byte[] bytes = ImageUtils.compressToBytes(cardMap, 60, true);
        emitter.onNext(bytes);
    }
}
