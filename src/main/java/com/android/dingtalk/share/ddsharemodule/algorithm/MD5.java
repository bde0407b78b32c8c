/*
 * Computes MD5 digests, either as lowercase hexadecimal text or as raw bytes, from a byte array, a
 * whole stream or file, or a byte range of a file. The String and File overloads check that the
 * file exists, open a FileInputStream, pass it to the matching stream overload and close it in a
 * finally block. Every overload reports bad arguments and caught exceptions by returning null
 * rather than throwing.
 */
package com.android.dingtalk.share.ddsharemodule.algorithm;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class MD5 {

    /**
     * Hashes the whole array and hex-encodes the digest by hand, two characters per byte. Any
     * exception thrown inside the try yields null instead of a string.
     */
    public static final String getMessageDigest(byte[] bytes) {
        final char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte []md = messageDigest.digest();
            // The MD5 digest is 16 bytes long, so the result is always 32 characters.
            char str[] = new char[md.length*2];
            int k = 0;
            for (int i=0;i<md.length;++i) {
                byte b = md[i];
                // The byte is sign-extended to an int before the shift, and the mask keeps only
                // the high nibble. For example, (byte)0xA5 becomes 0xFFFFFFA5, which shifts to
                // 0x0FFFFFFA and masks to 0xA, giving 'a'; the low nibble 0x5 then gives '5'.
                str[k++] = hexDigits[b>>>4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Returns the 16 raw digest bytes without hex encoding, or null if hashing throws.
     */
    public static final byte[] getRawDigest(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            return messageDigest.digest();
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Hashes at most length bytes of the stream, starting offset bytes in and reading buf_length
     * bytes per read.
     */
    public static final String getMD5(FileInputStream in, int buf_length, int offset, int length) {
        if ((in == null) || (buf_length <= 0) || (offset < 0) || (length <= 0)) {
            return null;
        }
        try {
            // If the stream skips fewer bytes than offset, the method gives up with null instead
            // of hashing from the wrong position.
            if (in.skip(offset) < offset) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder builder = new StringBuilder(32);
            byte[] buffer = new byte[buf_length];
            int total = 0;
            // Reading stops at end of stream or once total reaches length. With length 250 and
            // buf_length 100, the first two reads add 200, and the third read adds only 50 before
            // total hits 250. A stream that ends early is hashed as far as it goes, and no error
            // is reported.
            for (int len = in.read(buffer); (len != -1) && (total < length); len = in.read(buffer)) {
                if (total + len <= length) {
                    digest.update(buffer, 0, len);
                    total += len;
                }
                else {
                    digest.update(buffer, 0, length - total);
                    total = length;
                }
            }
            byte[] md5 = digest.digest();
            for (int i = 0; i < md5.length; ++i) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                // which keeps a leading zero. For example, 0x0A becomes 266, which is "10a", which
                // becomes "0a".
                builder.append(Integer.toString((md5[i] & 0xFF) + 0x100, 16).substring(1));
            }
            return builder.toString();
        }
        catch(Exception e) {
            return null;
        }
    }

    public static final String getMD5(FileInputStream in, int buf_length) {
        if ((in == null) || (buf_length <= 0)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder builder = new StringBuilder(32);
            byte[] buffer = new byte[buf_length];
            // Hashes the stream from its current position to end of stream.
            for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
                digest.update(buffer, 0, len);
            }
            byte[] md5 = digest.digest();
            for (int i = 0; i < md5.length; ++i) {
                builder.append(Integer.toString((md5[i] & 0xFF) + 0x100, 16).substring(1));
            }
            return builder.toString();
        }
        catch(Exception e) {
            return null;
        }
    }

    public static String getMD5(String filename) {
        if (filename != null) {
            File file = new File(filename);
            if (file.exists()) {
                // Uses a 102400-byte read buffer by default.
                return getMD5(file, 102400);
            }
        }
        
        return null;
    }

    public static String getMD5(File file) {
        return getMD5(file, 102400);
    }

    public static String getMD5(File file, int len) {
        // When the file is smaller than len, the buffer is shrunk to the file size. For example, a
        // 3000-byte file with len 102400 gets a 3000-byte buffer.
        if ((file == null) || (len <= 0) || !file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // For an empty file the full len is kept, since the stream overload rejects a buffer
            // size of 0.
            return getMD5(in, (int)((len > file.length() && file.length() > 0) ? file.length() : len));
        }
        catch (Exception e) {
            return null;
        }
        finally {
            // The stream is closed after the result has been computed, and any failure to close is
            // ignored, so the return value is unaffected.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e1) {
                }
            }
        }
    }

    public static String getMD5(String filename, int offset, int length) {
        if (filename != null) {
            File file = new File(filename);
            if (file.exists()) {
                return getMD5(file, offset, length);
            }
        }
        
        return null;
    }

    public static String getMD5(File file, int offset, int length) {
        // The same argument checks as the stream overload run here as well, so bad input returns
        // null before the file is opened.
        if ((file == null) || !file.exists() || (offset < 0) || (length <= 0)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return getMD5(in, 102400, offset, length);
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e1) {
                }
            }
        }
    }
}
