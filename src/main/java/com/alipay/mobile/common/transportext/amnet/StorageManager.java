/*
 * Serves byte-array values by key from an in-memory cache in front of a pluggable Storage backend.
 * Writes, removals and large-data calls are passed on to that backend. Until register supplies
 * another backend, a DftStorage that keeps everything in process memory is used, and its
 * large-data and commit calls do nothing. Reads check the cache first and copy non-empty backend
 * results into it. Writes update the cache before the backend, and an empty value becomes a
 * removal there. Each public call catches Throwable, so callers get null or nothing instead of an
 * exception.
 */
package com.alipay.mobile.common.transportext.amnet;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.utils.LogCatUtil;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class StorageManager {
    /**
     * Every backend call goes through this field; it starts as DftStorage and is replaced only by
     * register.
     */
    private Storage storage;

    /**
     * Common and secure keys share this one map, so a value cached through a common call is
     * returned by getSecure for the same key, and the other way round.
     */
    private Map<String, byte[]> cache;

    public StorageManager() {
        storage = new DftStorage();
        cache = new ConcurrentHashMap<>();
    }

    /**
     * Keeps common and secure values in two separate TreeMaps inside the process; the private
     * constructor means only StorageManager creates it.
     */
    public static class DftStorage implements Storage {
        private Map<String, byte[]> commonData = new TreeMap<>();
        private Map<String, byte[]> secureData = new TreeMap<>();

        private DftStorage() {
        }

        @Override
        public byte[] getCommon(String k) {
            return commonData.get(k);
        }

        @Override
        public byte[] getSecure(String k) {
            return secureData.get(k);
        }

        @Override
        public void putCommon(String k, byte[] v) {
            commonData.put(k, v);
        }

        @Override
        public void putCommonTransmit(String k, byte[] v) {
            commonData.put(k, v);
        }

        @Override
        public void putCommonAsync(String k, byte[] v) {
            commonData.put(k, v);
        }

        @Override
        public void removeCommon(String k) {
            // TreeMap with natural ordering throws on a null key, so the guard avoids that;
            // removing from both maps means a secure value is dropped too.
            if(k != null) {
                commonData.remove(k);
                secureData.remove(k);
            }
        }

        @Override
        public void putSecure(String k, byte[] v) {
            secureData.put(k, v);
        }

        @Override
        public void putSecureTransmit(String k, byte[] v) {
            secureData.put(k, v);
        }

        @Override
        public void putSecureAsync(String k, byte[] v) {
            secureData.put(k, v);
        }

        @Override
        public byte[] getBigData(String k, boolean encry) {
            return null;
        }

        @Override
        public void getBigDataAsync(String k, boolean encry, int stepupFlag, Result result) {
            // ignore
        }

        @Override
        public void putBigDataAsync(String k, byte[] d, boolean encry) {
            //ignore
        }

        @Override
        public void removeBigData(String k) {
            //ignore
        }

        @Override
        public void putCommit() {
            //ignore
        }
    }

    /**
     * A cache hit counts only for a non-empty array, so an empty array left by an empty write
     * falls through to the backend. A backend miss returns null without caching, so the next call
     * asks the backend again.
     */
    public byte[] getCommon(String k) {
        try {
            byte[] r = cache.get(k);
            if (r != null && r.length > 0) {
                return r;
            }
            r = storage.getCommon(k);
            if (r != null && r.length > 0) {
                cache.put(k, r);
                return r;
            }
        } catch (Throwable ex) {
            LogCatUtil.error("StorageManager", "getCommon ex= " + ex.toString());
        }
        return null;
    }

    /**
     * Same lookup as getCommon, except a cache miss goes to the backend's secure side.
     */
    public byte[] getSecure(String k) {
        try {
            byte[] r = cache.get(k);

            if (r != null && r.length > 0) {
                return r;
            }

            r = storage.getSecure(k);

            if (r != null && r.length > 0) {
                cache.put(k, r);
                return r;
            }
        } catch (Throwable ex) {
            LogCatUtil.error("StorageManager", "getSecure exception", ex);
        }
        return null;
    }

    /**
     * The cache is written first so a later getCommon sees the new value even while the backend
     * write is deferred. For example, writing new byte[0] caches the empty array and removes the
     * key in the backend, so a later getCommon skips that entry, finds nothing and returns null.
     */
    public void putCommonAsync(String k, byte[] v) {
        try {
            cacheValue(k, v);
            if (v != null && v.length > 0) {
                storage.putCommonAsync(k, v);
            } else {
                storage.removeCommon(k);
            }
        } catch (Throwable ex) {
            LogCatUtil.error("StorageManager", "putCommonAsync exception", ex);
        }
    }

    /**
     * Same steps as putCommonAsync, forwarded to the backend's transmit variant.
     */
    public void putCommonTransmit(String k, byte[] v) {
        try {
            cacheValue(k, v);
            if (v != null && v.length > 0) {
                storage.putCommonTransmit(k, v);
            } else {
                storage.removeCommon(k);
            }
        } catch (Throwable ex) {
            LogCatUtil.error("StorageManager", "putCommonTransmit exception", ex);
        }
    }

    /** Caches v under k; a null v drops k instead, since the cache map takes no null value. */
    private void cacheValue(String k, byte[] v) {
        if (v != null) {
            cache.put(k, v);
        } else {
            cache.remove(k);
        }
    }

    /**
     * The key is dropped from the cache and the backend; a null or empty key is ignored.
     */
    public void removeCommon(String k) {
        try {
            if (k != null && !k.isEmpty()) {
                cache.remove(k);
                storage.removeCommon(k);
            }
        } catch (Throwable ex) {
            LogCatUtil.error("StorageManager", "removeCommon exception", ex);
        }
    }

    /**
     * An empty value is deleted through removeCommon, which in DftStorage clears the key from both
     * maps.
     */
    public void putSecureAsync(String k, byte[] v) {
        try {
            cacheValue(k, v);
            if (v != null && v.length > 0) {
                storage.putSecureAsync(k, v);
            } else {
                storage.removeCommon(k);
            }
        } catch (Throwable ex) {
            LogCatUtil.error("StorageManager", "putSecureAsync exception", ex);
        }
    }

    public void putSecureTransmit(String k, byte[] v) {
        try {
            cacheValue(k, v);
            if (v != null && v.length > 0) {
                storage.putSecureTransmit(k, v);
            } else {
                storage.removeCommon(k);
            }
        } catch (Throwable ex) {
            LogCatUtil.error("StorageManager", "putSecureTransmit exception", ex);
        }
    }

    /**
     * Bypasses the cache entirely; an empty key or an empty result gives null, and failures are
     * dropped without logging.
     */
    public byte[] getBigData(String k, boolean encry) {
        try {
            if (TextUtils.isEmpty(k)) {
                return null;
            }
            byte[] b = storage.getBigData(k, encry);

            if (b != null && b.length > 0) {
                return b;
            }
        } catch (Throwable ex) {
            //ignore
        }
        return null;
    }

    public void getBigDataAsync(final String k, final boolean encry, final int stepupFlag, final Storage.Result result) {
        try {
            // When the key is empty or result is null, nothing is forwarded and result is never
            // called back.
            if (!TextUtils.isEmpty(k) && result != null) {
                storage.getBigDataAsync(k, encry, stepupFlag, result);
            }
        } catch (Throwable ex) {
            LogCatUtil.error("StorageManager", "getBigDataAsync exception", ex);
        }
    }

    public void putBigDataAsync(String k, byte[] d, boolean encry) {
        try {
            if (TextUtils.isEmpty(k)) {
                return;
            }

            if (d != null && d.length > 0) {
                storage.putBigDataAsync(k, d, encry);
            } else {
                // Empty data turns the write into a removal of the key.
                removeBigData(k);
            }
        } catch (Throwable ex) {
            //ignore
        }
    }

    public void removeBigData(String k) {
        try {
            if (TextUtils.isEmpty(k)) {
                return;
            }

            storage.removeBigData(k);
        } catch (Throwable ex) {
            //ignore
        }
    }

    public void putCommit() {
        try {
            storage.putCommit();
        } catch (Throwable ex) {
            LogCatUtil.error("StorageManager", "putCommit exception", ex);
        }
    }

    /**
     * A null argument keeps the current backend, and the cache is not cleared, so values read from
     * the previous backend keep being served.
     */
    public void register(Storage s) {
        if (s != null) {
            storage = s;
        }
    }
}
