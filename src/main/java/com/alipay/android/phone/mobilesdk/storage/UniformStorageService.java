/*
 * Hands out file streams and shared-preference objects that carry a caller-supplied business type,
 * so that later reads and writes can be attributed to it. Every factory checks its arguments
 * first, then builds the object and sets its public bizType field. On missing input, or on any
 * Throwable during construction, it logs and returns null, so callers must null-check rather than
 * catch. Shared-preference objects are kept in a static cache by name, filled under double-checked
 * locking on the class.
 */
package com.alipay.android.phone.mobilesdk.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.alipay.android.phone.mobilesdk.storage.file.UniformFileInputStream;
import com.alipay.android.phone.mobilesdk.storage.file.UniformFileOutputStream;
import com.alipay.android.phone.mobilesdk.storage.file.UniformSecurityFileInputStream;
import com.alipay.android.phone.mobilesdk.storage.file.UniformSecurityFileOutputStream;
import com.alipay.android.phone.mobilesdk.storage.sp.UniformSharedPreferences;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.File;
import java.io.FileDescriptor;

import android.util.LruCache;

/**
 * 
 * 统一存储服务
 */
public class UniformStorageService {
    private static final String TAG = "UniformStorageService";
    /**
     * Preference objects are keyed only by file name, so a later request with the same name but a
     * different mode or bizType gets back the first instance created.
     */
    private static LruCache<String, UniformSharedPreferences> spCache = new LruCache<String, UniformSharedPreferences>(30);

    /**
     * Returns null when fd is null or bizType is null or empty (TextUtils.isEmpty treats both
     * alike), and also when construction throws; the error is logged, not rethrown.
     */
    public static UniformFileInputStream getFileInputStreamWithFD(FileDescriptor fd, String bizType) {
        UniformFileInputStream fin = null;

        if (fd != null && !TextUtils.isEmpty(bizType)) {
            try {
                fin = new UniformFileInputStream(fd);
                fin.bizType = bizType;
            } catch (Throwable th) {
                LoggerFactory.getTraceLogger().error(TAG, "getFileInputStreamWithFD, th=" + th);
            }
        }
        
        return fin;
    }

    public static UniformFileInputStream getFileInputStreamWithFile(File file, String bizType) {
        UniformFileInputStream fin = null;

        if (file != null && !TextUtils.isEmpty(bizType)) {
            try {
                // Whatever this constructor throws, such as for a file that cannot be opened, is
                // caught below and turned into a null return.
                fin = new UniformFileInputStream(file);
                fin.bizType = bizType;
            } catch (Throwable th) {
                LoggerFactory.getTraceLogger().error(TAG, "getFileInputStreamWithFile, th=" + th);
            }
        }
        
        return fin;
    }

    public static UniformFileInputStream getFileInputStreamWithPath(String path, String bizType) {
        UniformFileInputStream fin = null;

        // A null or empty path is rejected up front, the same as a missing bizType.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(bizType)) {
            try {
                fin = new UniformFileInputStream(path);
                fin.bizType = bizType;
            } catch (Throwable th) {
                LoggerFactory.getTraceLogger().error(TAG, "getFileInputStreamWithPath, th=" + th);
            }
        }
        
        return fin;
    }

    public static UniformFileOutputStream getFileOutputStreamWithFD(FileDescriptor fd, String bizType) {
        UniformFileOutputStream fout = null;

        if (fd != null && !TextUtils.isEmpty(bizType)) {
            try {
                fout = new UniformFileOutputStream(fd);
                fout.bizType = bizType;
            } catch (Throwable th) {
                LoggerFactory.getTraceLogger().error(TAG, "getFileOutputStreamWithFD, th=" + th);
            }
        }
        
        return fout;
    }
    
    public static UniformFileOutputStream getFileOutputStreamWithFile(File file, String bizType) {
        // Delegates with append set to false; the three-argument overload below does the checking
        // and construction.
        return getFileOutputStreamWithFile(file, false, bizType);
    }

    public static UniformFileOutputStream getFileOutputStreamWithPath(String path, String bizType) {
        return getFileOutputStreamWithPath(path, false, bizType);
    }

    /**
     * Security streams also need a ContextWrapper, which is passed to the stream constructor; a
     * null cw yields null just like a missing file or bizType.
     */
    public static UniformSecurityFileInputStream getSecurityFileInputStream(ContextWrapper cw, File file, String bizType) {
        UniformSecurityFileInputStream fin = null;

        if (cw != null && file != null && !TextUtils.isEmpty(bizType)) {
            try {
                fin = new UniformSecurityFileInputStream(file, cw);
                fin.bizType = bizType;
            } catch (Throwable th) {
                LoggerFactory.getTraceLogger().error(TAG, "getSecurityFileInputStream, th=" + th);
            }
        }
        
        return fin;
    }

    public static UniformSecurityFileOutputStream getSecurityFileOutputStream(ContextWrapper cw, File file, String bizType) {
        UniformSecurityFileOutputStream fout = null;

        if (cw != null && file != null && !TextUtils.isEmpty(bizType)) {
            try {
                fout = new UniformSecurityFileOutputStream(file, cw);
                fout.bizType = bizType;
            } catch (Throwable th) {
                LoggerFactory.getTraceLogger().error(TAG, "getSecurityFileOutputStream, th=" + th);
            }
        }
        
        return fout;
    }
    
    public static UniformSharedPreferences getSharedPreferences(Context context, String name, String bizType) {
        // Uses Context.MODE_PRIVATE, but the mode only takes effect when this call is the one that
        // creates the cached instance for name.
        return getSharedPreferences(context, name, Context.MODE_PRIVATE, bizType);
    }

    public static UniformFileOutputStream getFileOutputStreamWithFile(File file, boolean append, String bizType) {
        UniformFileOutputStream fout = null;

        // Same checks as the other factories, tested in a different order; a construction failure
        // is logged and yields null.
        if (!TextUtils.isEmpty(bizType) && file != null) {
            try {
                fout = new UniformFileOutputStream(file, append);
                fout.bizType = bizType;
            } catch (Throwable th) {
                LoggerFactory.getTraceLogger().error(TAG, "getFileOutputStreamWithFile, th=" + th);
            }
        }
        
        return fout;
    }

    public static UniformFileOutputStream getFileOutputStreamWithPath(String path, boolean append, String bizType) {
        UniformFileOutputStream fout = null;

        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(bizType)) {
            try {
                fout = new UniformFileOutputStream(path, append);
                fout.bizType = bizType;
            } catch (Throwable th) {
                LoggerFactory.getTraceLogger().error(TAG, "getFileOutputStreamWithPath, th=" + th);
            }
        }
        
        return fout;
    }

    /**
     * Returns the cached instance for name if there is one; otherwise creates one under the class
     * lock and caches it, so concurrent callers share a single object per name.
     */
    public static UniformSharedPreferences getSharedPreferences(Context context, String name, int mode, String bizType) {
        UniformSharedPreferences sp = null;

        if (context != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(bizType)) {
            // Unlocked fast path, so a cache hit never takes the lock.
            sp = spCache.get(name);
            if (sp != null) {
                return sp;
            } else {
                synchronized (UniformStorageService.class) {
                    // Re-check inside the lock so that two threads that both missed above do not
                    // each create and cache their own instance for the same name.
                    sp = spCache.get(name);
                    if (sp != null) {
                        return sp;
                    } else {
                        sp = new UniformSharedPreferences(context, name, mode, bizType);
                        spCache.put(name, sp);
                        
                        return sp;
                    }
                }
            }
        }

        // Reached when context is null or name or bizType is empty; nothing is looked up or
        // cached.
        return null;
    }
}
