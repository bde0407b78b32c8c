/*
 * Turns a file into a Uri the web container can hand out: a FileProvider content Uri under the
 * app's authority on API 24 and up, a plain file Uri below that. Any exception gives null.
 */
package com.beldanex.fans.nebula;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.provider.H5NebulaFileProvider;

import java.io.File;

/**
 * Android 7.0以上兼容
 */
public class H5NebulaFileProviderImpl implements H5NebulaFileProvider {

    @Override
    public Uri getUriForFile(File file) {
        try {
        return getUriForFileImpl(file);
        } catch (Exception exception) {
            return null;
        }
    }

    private static Uri getUriForFileImpl(File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            // FileProvider throws IllegalArgumentException for a file outside its configured
            // paths; getUriForFile turns that into null.
            uri = FileProvider.getUriForFile(LauncherApplicationAgent.getInstance().getApplicationContext(), "com.beldanex.fans.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

}
