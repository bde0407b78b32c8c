/*
 * Holds one shared UploaderManager for the enum singleton, creates it lazily, and hands out
 * MediaAssetUploader instances from it by key. An empty or null key returns null and creates
 * nothing. Any other key creates the holder on first use and then delegates to its getUploader.
 */
package com.beldanex.fans.biz.arrecording;

import androidx.annotation.Nullable;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.foundation.media.MediaAssetUploader;
import com.beldanex.fans.foundation.media.UploaderManager;

public enum  FileUploadManager {
    INSTANCE;

    private static final String TAG = "UploadVideoManager";
    public static ChangeQuickRedirect 支Asm;
    private UploaderManager uploaderManager;

    public MediaAssetUploader getMediaAssertUploader(final String key) {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 != null) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect2, false, "1990", new Class[]{String.class}, MediaAssetUploader.class);
            if (proxy.isSupported) {
                return (MediaAssetUploader) proxy.result;
            }
        }
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        if (this.uploaderManager == null) {
            this.uploaderManager = new UploaderManager();
        }
        return this.uploaderManager.getUploader(key);
    }

    @Nullable
    public UploaderManager getUploaderManager() {
        return this.uploaderManager;
    }
}
