/*
 * Tells what kind of location a media url is, and turns a content or file Uri into a file path:
 * the album hands pages content Uris, local files come as plain paths, and remote files as http
 * links that have to be downloaded first.
 */
package com.beldanex.fans.foundation.album.matisse.internal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class PathUtils {

    /** Not a location that can be read. */
    public static final int TYPE_UNSUPPORTED = 0;
    /** A content:// or file:// Uri: resolve it with getPath. */
    public static final int TYPE_URI = 1;
    /** A plain local path. */
    public static final int TYPE_LOCAL = 2;
    /** An http(s) link: download it first. */
    public static final int TYPE_REMOTE = 3;

    public static int getPathType(String url) {
        if (TextUtils.isEmpty(url)) {
            return TYPE_UNSUPPORTED;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith(ContentResolver.SCHEME_CONTENT + "://")
                || lower.startsWith(ContentResolver.SCHEME_FILE + "://")) {
            return TYPE_URI;
        }
        if (url.startsWith("/")) {
            return TYPE_LOCAL;
        }
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return TYPE_REMOTE;
        }
        return TYPE_UNSUPPORTED;
    }

    /**
     * The file path behind uri: its path for a file Uri or a plain path, the media store's data
     * column for a content Uri; null when the content provider has no file for it.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
