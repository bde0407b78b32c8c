/*
 * Takes freshly rendered card bytes and routes them by share channel id. Every branch first stores
 * the bytes in the dialog's shareContent and pushes that content to the share view. It then saves
 * to the album, calls a channel-specific ShareView method, writes a PNG file for QQ, or hands the
 * channel to the dialog's callback.
 */
package com.beldanex.fans.foundation.share.dialog;

import android.Manifest;
import android.graphics.Bitmap;

import com.beldanex.fans.basic.util.PermissionHelper;
import com.beldanex.fans.remas.util.ImageUtils;

import java.io.File;

import nf.g_2;

/**
 * 分享图片处理
 */
public class ShareImageConsumer implements g_2<byte[]> {

    public final int channel;

    public final ShareResultListener listener;

    public ShareImageConsumer(ShareResultListener listener, int channel) {
        this.listener = listener;
        this.channel = channel;
    }

    @Override
    public void accept(byte[] bytes) throws Exception {
        // Updating shareContent before branching means every channel shares the same re-rendered
        // image.
        listener.dialog.shareContent.setImage(bytes);
        listener.dialog.shareView.notifyShareContent(listener.dialog.shareContent);

        if (channel == 2000) {
            // 保存到相册
            listener.dialog.requestStoragePermission(listener.launcher, false);
        } else if (channel == 4096) {
            listener.dialog.shareContent.setContentType("image_byte");
            listener.dialog.shareView.dingShareImage(listener.dialog.shareContent);
        } else if (channel == 512) {

            listener.dialog.imageBytes = bytes;
            // QQ 以本地文件形式分享
            PermissionHelper.requestPermissions(listener.dialog.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .E(this::shareLocalImageToQq);

        } else if (channel == 16384) {

            listener.dialog.shareView.alipayShareImage(listener.dialog.shareContent);
        } else if (channel == 4) {
            listener.dialog.shareContent.setContentType("url");
            listener.dialog.shareContent.setContent("");
            listener.dialog.shareView.weiboShareImage(listener.dialog.shareContent);
        } else {
            // 其他渠道
            listener.dialog.callback.onComplete(channel);
        }
    }

    private void shareLocalImageToQq(Boolean granted) throws Exception {
        // A denied permission, missing bytes or a failed file write ends the QQ path without
        // calling qqShareImage or the callback.
        if (granted && listener.dialog.imageBytes != null) {
            File resultFile = ImageUtils.saveBitmapToFile(ImageUtils.bytesToBitmap(listener.dialog.imageBytes), Bitmap.CompressFormat.PNG);
            if (resultFile != null) {
                // The authority must match a FileProvider declared for the app so that the saved
                // file path can be shared.
                listener.dialog.shareContent.setFileProviderAuthority("com.beldanex.fans.fileprovider");
                listener.dialog.shareContent.setLocalImageUrl(resultFile.getAbsolutePath());
                listener.dialog.shareView.qqShareImage(listener.dialog.shareContent);
                // Reported as 512 only after qqShareImage has been invoked.
                listener.dialog.callback.onComplete(512);
            }
        }
    }
}
