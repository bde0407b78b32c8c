package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Lower-case hex MD5 of a file or stream ("" when it can not be read). */
public class Md5Utils {
    public static String getFileMd5(File file) {
        try {
            return getStreamMd5(new FileInputStream(file));
        } catch (Exception e) {
            return "";
        }
    }

    /** Reads the stream to its end and closes it. */
    public static String getStreamMd5(InputStream stream) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = stream.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }
}
