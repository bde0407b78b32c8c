package com.beldanex.fans.basic.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Images for sharing: base64 images into views, views drawn to bitmaps, bitmaps saved to the
 * photo album.
 */
public class SaveAlbumUtils {

    /** Shows a base64 image (a bare payload or a "data:image/...;base64," URL) in the view. */
    public static void loadBase64Image(String base64, ImageView imageView) {
        if (StringUtils.isEmpty(base64) || imageView == null) {
            return;
        }
        String payload = base64.startsWith("data:") && base64.contains(",")
                ? base64.substring(base64.indexOf(',') + 1) : base64;
        try {
            byte[] bytes = Base64.decode(payload, Base64.DEFAULT);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (IllegalArgumentException e) {
            // not base64: the view keeps what it shows
        }
    }

    /** The view drawn at its laid-out size, or null before layout. */
    public static Bitmap view2Bitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the bitmap as a new picture of the album; false when there is none or writing fails. */
    public static boolean save2Album(Context context, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (context == null || bitmap == null) {
            return false;
        }
        boolean png = format == Bitmap.CompressFormat.PNG;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Fans" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        boolean saved;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            saved = out != null && bitmap.compress(format, 100, out);
        } catch (Exception e) {
            saved = false;
        }
        if (!saved) {
            resolver.delete(uri, null, null);
        }
        return saved;
    }

    /** Writes the bitmap to the file at path; false when there is none or writing fails. */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the bitmap into the app's cache directory under fileName (a generated name when it is
     * empty) and answers the file, or null when there is no bitmap or writing fails. With recycle
     * the bitmap is recycled afterwards.
     */
    public static File save2Cache(Context context, Bitmap bitmap, String fileName, Bitmap.CompressFormat format,
                                  int quality, boolean recycle) {
        if (context == null || bitmap == null) {
            return null;
        }
        String name = StringUtils.isEmpty(fileName)
                ? "Fans" + System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg") : fileName;
        File file = new File(context.getCacheDir(), name);
        boolean saved;
        try (OutputStream out = new FileOutputStream(file)) {
            saved = bitmap.compress(format, quality, out);
        } catch (Exception e) {
            saved = false;
        }
        if (recycle) {
            bitmap.recycle();
        }
        return saved ? file : null;
    }

    /** The drawable as PNG bytes, drawn at its intrinsic size (1 px when it has none). */
    public static byte[] drawable2Bytes(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
