/*
 * Holds a process-wide local storage path and size in a lazily created singleton. Both are plain
 * fields with no validation: the path is null and the size is zero until they are set.
 */
package com.alipay.player.util;

public class LocalPathProxy {

    public static LocalPathProxy getInstance() {
        return LocalPathHolder.INSTANCE;
    }
    
    private String mLocalStoragePath;
    private long mLocalStorageSize;
    
    public void setLocalStoragePath(String path) {
        this.mLocalStoragePath = path;
    }
    
    public String getLocalStoragePath() {
        return this.mLocalStoragePath;
    }
    
    public void setLocalStorageSize(long value) {
        this.mLocalStorageSize = value;
    }
    
    public long getLocalStorageSize() {
        return mLocalStorageSize;
    }
    
    private LocalPathProxy() {
    }
    
    /**
     * The nested class is initialized on the first getInstance call, which creates the single
     * instance.
     */
    private static class LocalPathHolder {
        private static final LocalPathProxy INSTANCE = new LocalPathProxy();
    }
}
