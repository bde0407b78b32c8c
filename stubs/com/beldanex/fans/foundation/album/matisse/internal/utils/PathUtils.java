// Stand-in for the album picker library's path helper (the Matisse copy the app ships): sorts a
// media path into the kinds the callers handle and turns a file or content Uri into a file path.
package com.beldanex.fans.foundation.album.matisse.internal.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class PathUtils {

    /** 0 not supported, 1 a Uri (content:// or file://), 2 a local file path, 3 a URL to download. */
    public static int getPathType(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        if (path.startsWith("content://") || path.startsWith("file://")) {
            return 1;
        }
        if (path.startsWith("/")) {
            return 2;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return 3;
        }
        return 0;
    }

    /** The file path of a file or content Uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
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
