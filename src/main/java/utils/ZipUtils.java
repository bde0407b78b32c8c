package utils;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Unpacks the apk's lib/ABI/*.so of the first ABI the device supports that the apk has into
     * dir (flat, as a native library directory). An apk without native code unpacks nothing.
     */
    public static void unzipSoLib(File apk, String dir) throws IOException {
        ZipFile zip = new ZipFile(apk);
        try {
            String abiPrefix = null;
            for (String abi : Build.SUPPORTED_ABIS) {
                Enumeration<? extends ZipEntry> en = zip.entries();
                while (abiPrefix == null && en.hasMoreElements()) {
                    if (en.nextElement().getName().startsWith("lib/" + abi + "/")) {
                        abiPrefix = "lib/" + abi + "/";
                    }
                }
                if (abiPrefix != null) {
                    break;
                }
            }
            if (abiPrefix == null) {
                return;
            }
            Enumeration<? extends ZipEntry> en = zip.entries();
            while (en.hasMoreElements()) {
                ZipEntry entry = en.nextElement();
                String name = entry.getName();
                if (name.startsWith(abiPrefix) && name.endsWith(".so") && !name.contains("..")) {
                    FileUtils.copy(zip.getInputStream(entry), new File(dir, name.substring(abiPrefix.length())));
                }
            }
        } finally {
            StreamUtils.closeQuietly(zip);
        }
    }
}
