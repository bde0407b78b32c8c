package com.beldanex.fans.foundation.album.matisse.internal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Tells what kind of location a path string names, and turns a picked media Uri into a file path.
 */
public class PathUtils {

    /**
     * 路径类型：0 不支持，1 Uri，2 本地路径，3 需下载
     */
    public static int getPathType(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        String lower = path.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return 3;
        }
        if (lower.startsWith(ContentResolver.SCHEME_CONTENT + "://") || lower.startsWith(ContentResolver.SCHEME_FILE + "://")) {
            return 1;
        }
        if (path.startsWith("/")) {
            return 2;
        }
        return 0;
    }

    /**
     * The file path behind a file:// or content:// Uri; null when the provider names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
