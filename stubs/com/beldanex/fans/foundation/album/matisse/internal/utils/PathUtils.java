// Stand-in for the Matisse photo picker's PathUtils (the copy the app ships under its own package):
// sorts a media address by kind and turns a Uri into a file path.
package com.beldanex.fans.foundation.album.matisse.internal.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class PathUtils {

    /**
     * 0 unsupported, 1 Uri (content:// or file://), 2 local path, 3 to be downloaded (http/https).
     */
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

    /**
     * The file path behind the Uri: its path for file Uris and plain paths, the _data column for
     * content Uris; null when it cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndex("_data");
            return index < 0 ? null : cursor.getString(index);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
