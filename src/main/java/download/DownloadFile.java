package download;

import com.alipay.mobile.common.utils.MD5Util;
import com.jaltenia.remas.meta.CachePolicy;

/**
 * One file to fetch through the download session (URLSession): its URL and how it is cached.
 * The file id is the id given, or the MD5 of the URL; the storage key (the cache's primary key
 * and cached file name) is the MD5 of the file id.
 */
public class DownloadFile {
    private final String url;
    private String id;
    private int priority;
    private Long expireSeconds;
    private boolean sync;
    private int logScene;
    private String savePath;
    private String suffix = "";
    private String md5;
    private boolean verifyMd5 = true;
    private boolean cacheEnabled = true;
    private CachePolicy cachePolicy = CachePolicy.LocalCacheIfExist;
    private long maxAge;
    private int retryCount;
    private String acceptEncoding;
    private String mimeType;

    public DownloadFile(String url) {
        this.url = url == null ? "" : url;
    }

    public String getUrl() {
        return url;
    }

    public String getRemoteUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFileId(String fileId) {
        this.id = fileId;
    }

    public String getFileId() {
        return id != null && !id.isEmpty() ? id : MD5Util.getMD5String(url);
    }

    public String getStorageKey() {
        return MD5Util.getMD5String(getFileId());
    }

    /**
     * Tasks of one session are shared by this key.
     */
    public String getKey() {
        return getStorageKey();
    }

    /**
     * Name of the file under a save directory: the file id plus the suffix.
     */
    public String getFileName() {
        return getFileId() + suffix;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Long getExpireSeconds() {
        return expireSeconds;
    }

    public void setExpireSeconds(Long expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public int getLogScene() {
        return logScene;
    }

    public void setLogScene(int logScene) {
        this.logScene = logScene;
    }

    /**
     * A fixed path for the downloaded file instead of a place in the shared cache directory.
     */
    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
    }

    public String getMd5() {
        return md5;
    }

    public String getDigest() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isVerifyMd5() {
        return verifyMd5;
    }

    public void setVerifyMd5(boolean verifyMd5) {
        this.verifyMd5 = verifyMd5;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy == null ? CachePolicy.LocalCacheIfExist : cachePolicy;
    }

    /**
     * Ignoring the cache is the strictest policy: the file is always fetched again.
     */
    public void setIgnoreCache(boolean ignoreCache) {
        if (ignoreCache) {
            cachePolicy = CachePolicy.IgnoreLocalCache;
        } else if (cachePolicy == CachePolicy.IgnoreLocalCache) {
            cachePolicy = CachePolicy.LocalCacheIfExist;
        }
    }

    /**
     * Seconds a cached copy is used without asking the server again (VerifyLocalCache only).
     */
    public long getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getAcceptEncoding() {
        return acceptEncoding;
    }

    public void setAcceptEncoding(String acceptEncoding) {
        this.acceptEncoding = acceptEncoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return "DownloadFile(url=" + url + ", fileId=" + getFileId() + ", priority=" + priority + ")";
    }
}
