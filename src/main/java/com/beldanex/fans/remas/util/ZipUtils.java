/*
 * Unpacks a zip archive from disk into a folder. unzipFile creates the folder if needed and reads
 * the entries one by one from a ZipInputStream. It checks each entry's resolved path against the
 * folder's canonical path and makes directory entries as folders. copy streams each file entry out
 * through one shared buffer.
 */
package com.beldanex.fans.remas.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Extracts every entry of the zip into destDir, refusing entries that would land outside it.
     *
     * @return the extracted files
     */
    public static List<File> unzipFile(String zipFilePath, String destDirPath) throws IOException {
        File destDir = new File(destDirPath);
        if (!destDir.isDirectory() && !destDir.mkdirs()) throw new IOException("cannot create " + destDirPath);
        // The trailing separator keeps a sibling folder such as /data/out2 from passing the prefix
        // check meant for /data/out.
        String destCanonical = destDir.getCanonicalPath() + File.separator;
        List<File> files = new ArrayList<>();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // Canonical resolution folds ".." segments, so an entry named "../x" resolves
                // outside destDir. The whole extraction then stops with an IOException, and files
                // written before it stay on disk.
                if (!out.getCanonicalPath().startsWith(destCanonical)) throw new IOException("bad zip entry " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) parent.mkdirs();
                // Only this entry's output stream is closed here; zis stays open so getNextEntry
                // can move on.
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zis, os, buffer);
                }
                files.add(out);
            }
        }
        return files;
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        // ZipInputStream returns -1 at the end of the current entry, so this loop copies just that
        // entry's bytes.
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }
}
