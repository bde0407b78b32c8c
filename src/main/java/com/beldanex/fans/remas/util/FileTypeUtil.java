/*
 * Guesses a file extension with a leading dot, first from a MIME type and then from leading bytes
 * matched against hex signatures. getExtensionFromUrl asks the server for the content type; when
 * that has no exact entry in mimeTypeToExtension, it opens a second connection and reads four
 * bytes through getExtensionFromUrlStream, getExtensionFromStream and detectExtensionFromStream.
 * bytesToHex turns the bytes into an uppercase hex string, and getExtensionFromHex looks that
 * string up by prefix. Both maps are static and shared, and every method first lets an installed
 * patch redirect supply the result.
 */
package com.beldanex.fans.remas.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.basic.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileTypeUtil {
    public static ChangeQuickRedirect 支Asm;
    /**
     * Keys are uppercase hex of leading bytes and vary in length. Several keys share an extension,
     * so overlapping matches resolve to the same value. Lookup order is HashMap order, which is
     * unspecified.
     */
    public static final Map<String, String> hexSignatureToExtension = new HashMap() {
        private static final long serialVersionUID = -3647293611146708191L;

        {
            this.put("FFD8FFE1", ".jpg");
            this.put("FFD8FF", ".jpg");
            this.put("89504E47", ".png");
            this.put("47494638", ".gif");
            this.put("49492A00", ".tif");
            this.put("6C657420", ".txt");
            this.put("424D", ".bmp");
            this.put("41433130", ".dwg");
            this.put("38425053", ".psd");
            this.put("7B5C727466", ".rtf");
            this.put("3C3F786D6C", ".xml");
            this.put("68746D6C3E", ".html");
            this.put("44656C69766572792D646174653A", ".eml");
            this.put("CFAD12FEC5FD746F", ".dbx");
            this.put("2142444E", ".pst");
            this.put("D0CF11E0", ".xls");
            this.put("5374616E64617264204A", ".mdb");
            this.put("252150532D41646F6265", ".ps");
            this.put("255044462D312E", ".pdf");
            this.put("52617221", ".rar");
            this.put("57415645", ".wav");
            this.put("41564920", ".avi");
            this.put("2E524D46", ".rm");
            this.put("000001BA", ".mpg");
            this.put("000001B3", ".mpg");
            this.put("6D6F6F76", ".mov");
            this.put("3026B2758E66CF11", ".asf");
            this.put("4D546864", ".mid");
            this.put("1F8B08", ".gz");
            this.put("49443303", ".mp3");
            this.put("494433", ".mp3");
            this.put("7B226578", ".main");
        }
    };
    /**
     * Only exact, case-sensitive MIME strings match, so a content type carrying parameters after a
     * semicolon finds no entry and falls through to byte sniffing.
     */
    public static Map<String, String> mimeTypeToExtension = new HashMap() {
        private static final long serialVersionUID = 5936928150829050005L;

        {
            this.put("application/zip", ".zip");
            this.put("application/x-png", ".png");
            this.put("image/png", ".png");
            this.put("image/jpeg", ".jpg");
            this.put("audio/mpeg", ".mp3");
            this.put("audio/mp3", ".mp3");
            this.put("video/mp4", ".mp4");
            this.put("audio/wav", ".wav");
        }
    };

    public FileTypeUtil() {
    }

    /**
     * Returns null rather than an empty string for a null or empty array.
     */
    public static String bytesToHex(byte[] bytes) {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{bytes}, (Object) null, redirect, true, "9495", new Class[]{byte[].class}, String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
        }

        StringBuilder builder = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 turns a negative byte such as -1 into 255, so toHexString
                // yields "ff" rather than "ffffffff".
                int value = bytes[i] & 255;
                String hex = Integer.toHexString(value);
                String upperHex = hex.toUpperCase();
                // Single-digit values get a leading zero so that every byte is two characters: 10
                // gives "A", which is padded to "0A".
                if (upperHex.length() < 2) {
                    builder.append(0);
                }

                builder.append(upperHex);
            }

            return builder.toString();
        } else {
            return null;
        }
    }

    public static String getExtensionFromUrl(String url) {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, (Object) null, redirect, true, "9489", new Class[]{String.class}, String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
        }

        // Failure here is signalled with "" at every exit, unlike getExtensionFromHex, which
        // returns null.
        if (StringUtils.isBlank(url)) {
            return "";
        } else {
            // In debug builds, a URL ending in .jpg or .png is taken at its suffix and no network
            // call is made.
            if (AppContextHolder.isDebug) {
                if (url.endsWith(".jpg")) {
                    return ".jpg";
                }

                if (url.endsWith(".png")) {
                    return ".png";
                }
            }

            String contentType = null;

            try {
                // getContentType performs the request on the calling thread. A malformed URL is an
                // IOException, so it also yields "".
                URLConnection connection = (new URL(url)).openConnection();
                contentType = connection.getContentType();
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            } catch (IOException e) {
                return "";
            }

            // A null content type finds no entry in the HashMap, so the code falls through to
            // reading the body.
            String mimeExtension = (String) mimeTypeToExtension.get(contentType);
            if (!StringUtils.isEmpty(mimeExtension)) {
                return mimeExtension;
            } else {
                try {
                    // This opens a second connection to the same URL, and any failure there also
                    // yields "".
                    String streamExtension = getExtensionFromUrlStream(url);
                    if (!StringUtils.isEmpty(streamExtension)) {
                        return streamExtension;
                    }
                } catch (Exception e) {
                    return "";
                }

                return "";
            }
        }
    }

    /**
     * Reads at most four bytes, so keys longer than eight hex digits can match only when the key
     * starts with the read hex. The stream is always closed here, so callers cannot reuse it.
     */
    public static String detectExtensionFromStream(InputStream stream) {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{stream}, (Object) null, redirect, true, "9494", new Class[]{InputStream.class}, String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
        }

        String extension;
        try {
            byte[] header = new byte[4];
            // read may fill fewer than four bytes. Untouched slots stay zero and still become part
            // of the hex string.
            stream.read(header, 0, header.length);
            String hex = bytesToHex(header);
            String detected = getExtensionFromHex(hex);
            extension = detected;
        } catch (Exception e) {
            // Read and lookup failures are rethrown unchecked. A failure while closing returns ""
            // from finally, which replaces both a computed extension and a pending exception.
            throw new RuntimeException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    return "";
                }
            }

        }

        return extension;
    }

    public static String getExtensionFromStream(InputStream stream) {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{stream}, (Object) null, redirect, true, "9492", new Class[]{InputStream.class}, String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
        }

        return detectExtensionFromStream(stream);
    }

    /**
     * Returns the extension of the first matching key in HashMap order, or null when nothing
     * matches. For example, hex "FFD8FFE0" matches key "FFD8FF" and gives ".jpg", and hex
     * "7B5C7274" matches the longer key "7B5C727466" and gives ".rtf".
     */
    public static String getExtensionFromHex(String hex) {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{hex}, (Object) null, redirect, true, "9493", new Class[]{String.class}, String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
        }

        Iterator iterator = hexSignatureToExtension.keySet().iterator();

        String signature;
        String lowerSignature;
        // A signature matches when either value is a prefix of the other
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            signature = (String) iterator.next();
            lowerSignature = signature.toLowerCase();
        } while (!lowerSignature.startsWith(hex.toLowerCase()) && !hex.toLowerCase().startsWith(signature.toLowerCase()));

        return (String) hexSignatureToExtension.get(signature);
    }

    /**
     * Connects and hands the response body to getExtensionFromStream, which closes it. Connection
     * errors reach the caller as checked exceptions.
     */
    public static String getExtensionFromUrlStream(String url) throws Exception {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, (Object) null, redirect, true, "9490", new Class[]{String.class}, String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
        }

        URL target = new URL(url);
        URLConnection connection = target.openConnection();
        connection.connect();
        return getExtensionFromStream(connection.getInputStream());
    }

    /**
     * A mapped MIME type wins; otherwise the bytes decide, and the result is null when neither
     * matches. The whole array is converted, unlike the four-byte stream path, and matching still
     * works because a key only needs to be a prefix of the hex.
     */
    @Nullable
    public static String getExtensionFromMimeOrBytes(String mimeType, byte[] bytes) {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{mimeType, bytes}, (Object) null, redirect, true, "9496", new Class[]{String.class, byte[].class}, String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
        }

        String extension = null;
        if (!TextUtils.isEmpty(mimeType)) {
            extension = (String) mimeTypeToExtension.get(mimeType);
        }

        if (TextUtils.isEmpty(extension)) {
            String hex = bytesToHex(bytes);
            extension = hex == null ? null : getExtensionFromHex(hex);
        }

        return extension;
    }
}
