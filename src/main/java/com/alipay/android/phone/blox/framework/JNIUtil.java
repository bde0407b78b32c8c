/*
 * Serves as the Java side of native calls: native code gets the class loader, clock values, fixed
 * device flags, error maps, log output and bitmaps through these static methods. Image decoding
 * reads the EXIF orientation, samples the file down by a power of two, rotates it upright and
 * shrinks it again when it still exceeds the requested box by more than 20 percent. Native log
 * text goes to BloxLog under one shared tag, cut into pieces of at most 3800 characters. The
 * methods hold no state of their own; only the application from GlobalContext is shared, for
 * opening assets.
 */
package com.alipay.android.phone.blox.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.alipay.android.phone.blox.source.retriever.PathUtil;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

@InvokeByNative
public class JNIUtil {

    private static final String TAG = "JNIUtil";

    private static final String nativeTag = "Native";
    /**
     * Upper bound for one log call; longer native messages are split into consecutive pieces of
     * this length.
     */
    private static final int MAX_CHARACTER_NUM_PER_LOGLINE = 3800;
    /**
     * Level codes sent by native code to nativeLog; any other value is silently dropped by
     * logLine.
     */
    private static final int LOG_ERROR = 0;
    private static final int LOG_WARN = 1;
    private static final int LOG_INFO = 2;
    private static final int LOG_DEBUG = 3;


    @InvokeByNative
    public static ClassLoader onNativeGetClassLoader() {
        ClassLoader ret = JNIUtil.class.getClassLoader();
        BloxLog.LogD(TAG,"onNativeGetClassLoader classLoader = " + ret);
        return ret;
    }

    @InvokeByNative
    public static String filterSuffix(String path) {
        String videoLog = path.toLowerCase();
        if (videoLog.endsWith(".mp4") || videoLog.endsWith(".mp3") || videoLog.endsWith(".jpg") || videoLog.endsWith(".jpeg") || videoLog.endsWith(".png")) {
            return path.substring(0, path.lastIndexOf("."));
        }
        return path;
    }

    /**
     * Returns the raw EXIF orientation code, not degrees, with ORIENTATION_NORMAL when the tag is
     * absent or unreadable. Assets can only be parsed on API 24 and up, where ExifInterface
     * accepts an InputStream; older devices report normal orientation for assets. Any read error
     * is logged and also yields normal.
     */
    private static int getBitmapDegree(String path, boolean isAsset) {
        int degree = ExifInterface.ORIENTATION_NORMAL;
        ExifInterface exifInterface = null;
        InputStream inputStream = null;
        try {
            if (isAsset) {
                inputStream = GlobalContext.getApplication().getAssets().open(path);
                if (Build.VERSION.SDK_INT >= 24) {
                    exifInterface = new ExifInterface(inputStream);
                }
            } else {
                exifInterface = new ExifInterface(path);
            }
            if (exifInterface != null) {
                degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "getDegree failed , not a support format");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    BloxLog.LogE(TAG, "getDegree , inputStream close error", e);
                }
            }
        }
        return degree;
    }

    @InvokeByNative
    public static Object obtainJavaErrorObject(int code, String msg) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }


    @InvokeByNative
    public static Object nativeDecodeScaledBitmap(String path, int maxW, int maxH) {
        boolean isAsset = false;
        InputStream inputStream = null;
        try {
            isAsset = PathUtil.isAssertPath(path);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            if (isAsset) {
                inputStream = GlobalContext.getApplication().getAssets().open(path);
                BitmapFactory.decodeStream(inputStream, null, opts);
            } else {
                BitmapFactory.decodeFile(path,opts);
            }

            int orinW = opts.outWidth;
            int orinH = opts.outHeight;
            // BitmapFactory reports -1 for both sizes when the header cannot be parsed.
            if (orinW < 0 || orinH < 0) {
                BloxLog.LogE(TAG, "nativeDecodeScaledBitmap , decode failed");
                return null;
            }

            int degree = getBitmapDegree(path,isAsset);
            boolean isExchangeSize = false;
            //旋转角度 6为90度，8为270度，此时宽高互换
            if (degree == ExifInterface.ORIENTATION_ROTATE_90 || degree == ExifInterface.ORIENTATION_ROTATE_270) {
                isExchangeSize = true;
            }
            // The limits are compared against the stored, unrotated image, so a quarter turn swaps
            // them.
            int dstMaxW = maxW;
            int dstMaxH = maxH;
            if (isExchangeSize) {
                dstMaxW = maxH;
                dstMaxH = maxW;
            }

            int dstW;
            int dstH;
            BitmapFactory.Options opts1 = new BitmapFactory.Options();

            float wScale = (float) orinW / dstMaxW;
            float hScale = (float) orinH / dstMaxH;

            // Picks the largest power of two, capped at 16, that does not exceed the smaller of
            // the two ratios, so this coarse step never takes either side below its limit.
            if (wScale >= 16 && hScale >= 16) {
                opts1.inSampleSize = 16;
            } else if (wScale >= 8 && hScale >= 8) {
                opts1.inSampleSize = 8;
            } else if (wScale >= 4 && hScale >= 4) {
                opts1.inSampleSize = 4;
            } else if (wScale >= 2 && hScale >= 2) {
                opts1.inSampleSize = 2;
            } else {
                opts1.inSampleSize = 1;
            }

            Bitmap bitmap = null;
            if (isAsset) {
                // The bounds pass has already read the asset stream, so it is reopened for the
                // real decode.
                inputStream.close();
                inputStream = GlobalContext.getApplication().getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(inputStream,null,opts1);
            } else {
                bitmap = BitmapFactory.decodeFile(path, opts1);
            }

            dstW = opts1.outWidth;
            dstH = opts1.outHeight;

            int  bw = 0;
            int  bh = 0;
            if (bitmap != null) {
                bw = bitmap.getWidth();
                bh = bitmap.getHeight();
            }

            BloxLog.LogD(TAG,"nativeDecodeScaledBitmap orinW = " + orinW + " orinH = " + orinH + " dstW = " + dstW + " dstH = " + dstH + " maxW = " + maxW
                    + " maxH = " + maxH + " path = " + path + " degree = " + degree + " bw = " + bw + " bh = " + bh);

            // ROTATE_180 keeps the size but still needs turning; other orientation codes, such as
            // the mirrored ones, are left as decoded.
            if ((degree == ExifInterface.ORIENTATION_ROTATE_90 || degree == ExifInterface.ORIENTATION_ROTATE_180 || degree == ExifInterface.ORIENTATION_ROTATE_270)
                    && bitmap != null) {
                Matrix matrix = new Matrix();
                switch (degree) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled right after the copy, so only the new bitmap stays valid.
                bitmap.recycle();
                bitmap = rotateBitmap;
            }

            int resultW = bitmap.getWidth();
            int resultH = bitmap.getHeight();
            float wscale = (float) resultW / maxW;
            float hscale = (float) resultH / maxH;

            // The final fit runs only when both sides exceed the box by more than 20 percent, and
            // it uses the smaller ratio, so that side lands on its limit while the other may stay
            // above. Example: 5000x5000 into 1000x1000 samples by 4 to 1250x1250; both ratios are
            // 1.25, so a scale of 0.8 gives 1000x1000.
            if (!(wscale <= 1.2 || hscale <= 1.2)) {
                float scale = 1.0f / Math.min(wscale, hscale);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap scaledBmp = Bitmap.createBitmap(bitmap, 0, 0, resultW, resultH, matrix, false);
                bitmap.recycle();
                bitmap = scaledBmp;
            }

            BloxLog.LogD(TAG, "nativeDecodeScaledBitmap scale , resultW = " + resultW + " resultH = " + resultH + " wscale = " + wscale
                    + " hscale = " + hscale + " fw = " + bitmap.getWidth() + " fh = " + bitmap.getHeight());
            return bitmap;
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "nativeDecodeScaledBitmap error", e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    BloxLog.LogE(TAG, "nativeDecodeScaledBitmap , inputStream close error", e);
                }
            }
        }
    }

    @InvokeByNative
    public static Object  nativeCreateBitmapWithIntArray(Object rgbaData, int width, int height) {
        Bitmap bitmap = null;

        if (rgbaData instanceof int[]) {
            bitmap = Bitmap.createBitmap((int[]) rgbaData , width , height , Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            BloxLog.LogE(TAG, "empty bitmap created");
        }

        return bitmap;
    }

    @InvokeByNative
    public static Object nativeCreateBitmap(Object rgbaData, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (rgbaData instanceof ByteBuffer) {
            bitmap.copyPixelsFromBuffer((Buffer)rgbaData);
        } else {
            BloxLog.LogE(TAG,"nativeCreateBitmap empty rgbaData, empty bitmap return");
        }
        return bitmap;
    }


    /**
     * Maps a native level code to the matching BloxLog call under the shared Native tag.
     */
    private static void logLine(int level, String logs) throws Exception {
        switch (level) {
            case LOG_ERROR:
                BloxLog.LogE(nativeTag, logs);
                break;

            case LOG_WARN:
                BloxLog.LogW(nativeTag, logs);
                break;

            case LOG_INFO:
                BloxLog.LogI(nativeTag, logs);
                break;

            case LOG_DEBUG:
                BloxLog.LogD(nativeTag, logs);
                break;

            default:
                break;
        }
    }

    @InvokeByNative
    public static void nativeLog(int level, String logs) {
        try {
            logs = logs == null ? "" : logs;
            int totalLength = logs.length();

            if (totalLength > MAX_CHARACTER_NUM_PER_LOGLINE) {
                int currentLength = 0;
                while (true) {
                    //分段输出，每段最多MAX_CHARACTER_NUM_PER_LOGLINE个字符
                    logLine(level, logs.substring(currentLength, Math.min(currentLength + MAX_CHARACTER_NUM_PER_LOGLINE, totalLength)));
                    if (currentLength + MAX_CHARACTER_NUM_PER_LOGLINE >= totalLength) {
                        //已经全部打印完毕了，跳出循环
                        break;
                    }
                    currentLength += MAX_CHARACTER_NUM_PER_LOGLINE;
                }
            } else {
                logLine(level, logs);
            }

        } catch (Throwable t) {
            //不要向native抛Error
        }
    }


    @InvokeByNative
    public static long systemMillisTime() {
        return System.currentTimeMillis();
    }

    @InvokeByNative
    public static long systemNanoTime() {
        return System.nanoTime();
    }

    @InvokeByNative
    public static boolean isAlipayApp() {
        return false;
    }

    @InvokeByNative
    public static boolean isSkiaAvailable() {
        return true;
    }

    @InvokeByNative
    public static boolean nativeIsLowEndDevice() {
        // Always reports a normal device, logging that answer at info level on every call.
        boolean ret = false;
        BloxLog.LogI(TAG, "Device Low End:" + ret);
        return ret;
    }


    @InvokeByNative
    public static String[] toUnicodeStringArray(String source) {
        char[] cs = source.toCharArray();
        int n = cs.length;
        String[] target = new String[n];
        for (int i = 0; i < n; i++) {
            target[i] = String.valueOf(cs[i]);
        }
        return target;
    }

    @InvokeByNative
    public static Object getTestObject(int index) {
        nativeLog(LOG_ERROR, "getTestObject index = " + index);
        return Integer.toString(index);
    }
}
