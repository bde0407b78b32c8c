/*
 * Gathers device and locale facts as strings, most of which JsonBuilder places in the upload
 * header, plus a SHA hex digest helper. All methods are static and keep no state; those taking a
 * Context read display metrics through it, and the rest read Build, Locale or fixed values.
 */
package com.netease.datacollector;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

class DeviceInfo2 {

    private static final String sdkKey = "9774d56d682e549c";

    /**
     * Always returns null, so the header's deviceAdid field is written as JSON null.
     */
    static String getDeviceAdid() {
        return null;
    }

    static String getDevicePlatform(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Pixels divided by dots per inch give inches per side, and the diagonal follows by
        // Pythagoras: 1600x2560 at 320 dpi gives 5 and 8 inches, so sqrt(89) ≈ 9.43, which is
        // above 9 and reports Tablet.
        double screenInches = Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2) + Math
                .pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2));

        if (screenInches > 9) {
            return "Tablet";
        }
        return "Phone";
    }

    static String sha1Hex(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA");
            digest.update(s.getBytes("UTF-8"));
            // The signum 1 keeps the BigInteger positive, and %040x left-pads to 40 hex digits, so
            // leading zero bytes of the 20-byte digest still appear.
            byte messageDigest[] = digest.digest();

            // Create Hex String
            return String.format("%040x", new BigInteger(1, messageDigest));
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no handling.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    static String getLocaleLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    static String getDeviceResolution(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    static String getLocaleCountry() {
        return Locale.getDefault().getDisplayCountry();
    }

    static String getDeviceModel() {
        return Build.MODEL;
    }

    static String getSdkVersion() {
        return "0.5.0";
    }

    static String getDeviceOs() {
        return "Android";
    }

    static String getDeviceOsVersion() {
        return String.format("%s %s", getDeviceOs(), Build.VERSION.RELEASE);
    }
}
