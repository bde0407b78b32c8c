/*
 * Holds the outcome of one fetch. The constructor fixes the path and URL, derives a default file
 * id from the URL and takes the file's size from disk at that moment; the cache flag, ETag, digest
 * and extra are set afterwards by whoever built the result. getBytes loads the content once and
 * keeps it, and getText decodes that same copy.
 */
package download;

import com.alipay.mobile.common.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A fetched file: where it lies, which URL it came from, and whether it came from the cache.
 */
public class DownloadResult {
    private final String filePath;
    private final String url;
    private String fileId;
    private boolean cached;
    private long size;
    private String eTag;
    private String digest;
    private Object extra;
    private byte[] bytes;

    public DownloadResult(String filePath, String url) {
        this.filePath = filePath;
        this.url = url;
        // The default id is the MD5 of the URL, the same id DownloadFile gives a file without an
        // id of its own; a null URL leaves it null until setFileId.
        this.fileId = url == null ? null : MD5Util.getMD5String(url);
        // File.length gives 0 for a missing file, and the size is not read again unless setSize is
        // called.
        this.size = filePath == null ? 0 : new File(filePath).length();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return filePath;
    }

    public String getPath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The code to ask the session for this file again later: its URL.
     */
    public String getFileCode() {
        return url;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * The file's content, read from disk on first use; null when it cannot be read.
     */
    public byte[] getBytes() {
        // The read result is kept in bytes, so later calls and getText reuse it without touching
        // the disk.
        if (bytes == null && filePath != null) {
            try {
                bytes = Files.readAllBytes(new File(filePath).toPath());
            } catch (IOException | RuntimeException e) {
                // A failed read leaves bytes null, so the next call tries the file again.
                return null;
            }
        }
        return bytes;
    }

    public String getText() {
        byte[] data = getBytes();
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "DownloadResult(path=" + filePath + ", url=" + url + ", cached=" + cached + ", size=" + size + ")";
    }
}
