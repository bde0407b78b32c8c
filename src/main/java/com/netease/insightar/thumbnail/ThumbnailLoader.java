/*
 * Keeps thumbnails in a two-level cache: an in-heap LRU keyed by hashed keys and a disk LRU that
 * is opened on a background thread. Misses are loaded asynchronously. Callers get the singleton,
 * call init once to build both caches, then call loadThumbnail, which checks memory, then disk,
 * then starts a file task or a scaling task whose result is written back through cacheBitmap. Disk
 * access is serialized on one lock object, whose initializing flag makes readers wait until the
 * disk cache has opened or failed to open.
 */
package com.netease.insightar.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.core.util.KeyHasher;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.NetworkUtils2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 负责加载、缓存缩略图并通过回调返回结果
 */
public class ThumbnailLoader {
    private final String TAG = ThumbnailLoader.class.getSimpleName();
    /**
     * Length in pixels of the longer side of a scaled thumbnail; the shorter side is derived from
     * it by aspect ratio.
     */
    private static final int THUMBNAIL_SIZE = 400;
    private static final int BYTES_PER_KB = 1024;
    /**
     * Disk cache limit in bytes: 1024 * 10 * 1024 = 10,485,760, which is 10 MB.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 10 * BYTES_PER_KB;
    private DiskLruCache diskCache;
    /**
     * Monitor guarding diskCache and initializing; readers wait on it, and the init task notifies
     * all waiters once the open attempt finishes.
     */
    private final Object lock = new Object();
    /**
     * Starts true so that disk reads block until DiskCacheInitTask clears it. It is cleared on
     * both success and IOException, so waiters are released even when diskCache stays null.
     */
    private boolean initializing = true;
    private static final String CACHE_DIR_NAME = "ar_insight_thumbnails";

    private Context context;
    /**
     * Sized in kilobytes, matching the sizeOf override set in init; it is null until init runs.
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Raw, unhashed keys that have a load task in flight; accessed only while synchronized on the
     * list itself.
     */
    private ArrayList<String> pendingKeys = new ArrayList<>();

    public interface ThumbnailCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile ThumbnailLoader instance = null;

    /**
     * Takes an already hashed key and returns null when the disk cache failed to open, has no
     * entry, or throws an IOException. It holds lock for the whole read, so it also waits while
     * cacheBitmap is writing.
     */
    private Bitmap readBitmapFromDisk(String key) {
        Bitmap bitmap = null;
        synchronized (lock) {
            // 等待磁盘缓存初始化完成
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Once the wait loop has exited the init task has finished, so diskCache can be null
            // here only because opening failed.
            if (diskCache != null) {
                DiskLruCache.Snapshot snapshot;
                InputStream snapshotStream = null;
                try {
                    // Entries are written with a single value, so index 0 is the only stream in a
                    // snapshot.
                    snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        snapshotStream = snapshot.getInputStream(0);
                        bitmap = BitmapFactory.decodeStream(snapshotStream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (snapshotStream != null) {
                        try {
                            snapshotStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Lazily creates the singleton with double-checked locking; init must still be called
     * separately before loading.
     */
    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            synchronized (ThumbnailLoader.class) {
                if (instance == null) {
                    instance = new ThumbnailLoader();
                }
            }
        }
        return instance;
    }

    private ThumbnailLoader() {
    }

    /**
     * Must run before any load, because it creates memoryCache and starts opening the disk cache.
     * Until that task finishes, every disk read waits.
     */
    public void init(Context context) {
        this.context = context;
        Logger2.debug(TAG, "onViewCreated image loader");
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / BYTES_PER_KB);
        // One eighth of the maximum heap in KB; for example, a 256 MB heap gives 262,144 KB and a
        // cache of 32,768 KB.
        final int cacheSize = memClass / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Reports each entry's cost in KB so it is comparable with the KB-based maximum.
                return bitmap.getByteCount() / BYTES_PER_KB;
            }
        };
        File diskCacheDir = new File(
                FileUtils2.getCachePath(context)
                        + File.separator + CACHE_DIR_NAME);
        // The directory is opened off the calling thread; the task clears initializing and
        // notifies waiters on lock.
        new DiskCacheInitTask(this).execute(diskCacheDir);
    }

    /**
     * Takes the raw key and hashes it itself, unlike readBitmapFromDisk. It stores the bitmap in
     * memory unless an entry already exists there, then on disk unless one already exists there.
     */
    private void cacheBitmap(String key, Bitmap bitmap) {
        String encodedKey = KeyHasher.hashKey(key);
        Logger2.debug(TAG, "addBitmapToMemoryCache: key: " + key);
        if (getFromMemory(encodedKey) == null) {
            Logger2.debug(TAG, "put bitmap cache into memory" + encodedKey);
            memoryCache.put(encodedKey, bitmap);
        }
        // Holding lock across the check and the write stops another thread from writing the same
        // entry between them; the nested readBitmapFromDisk re-enters the same monitor. While the
        // disk cache is still opening, diskCache is null and only the memory copy is made.
        synchronized (lock) {
            if (diskCache != null) {
                if (readBitmapFromDisk(encodedKey) == null) {
                    DiskLruCache.Editor editor = null;
                    try {
                        editor = diskCache.edit(encodedKey);
                        if (editor != null) {
                            // The entry becomes readable only on commit; abort discards the
                            // partial file when the PNG write failed.
                            if (writePng(bitmap, editor.newOutputStream(0))) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                            // Flushes the journal so the commit or abort is recorded.
                            diskCache.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Compresses the bitmap to PNG in memory, then copies the bytes through an 8 KB buffer into
     * the given stream and closes it. Returns false only when writing throws an IOException.
     */
    private boolean writePng(Bitmap bitmap, OutputStream outputStream) {
        boolean result = true;
        BufferedOutputStream output = null;
        try {
            ByteArrayOutputStream plainBAOS = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not lower image quality.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, plainBAOS);
            byte[] bytes = plainBAOS.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            output = new BufferedOutputStream(outputStream, 8 * BYTES_PER_KB);
            int b;
            while ((b = bais.read()) != -1) {
                output.write(b);
            }
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    // Closing the buffer flushes it and also closes the editor's stream, which has
                    // to happen before commit.
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private Bitmap getFromMemory(String key) {
        return memoryCache.get(key);
    }

    private void removePending(String key) {
        synchronized (pendingKeys) {
            pendingKeys.remove(key);
        }
    }

    /**
     * Same as the three-argument form with directLoad false, so the loaded image is scaled.
     */
    public void loadThumbnail(final String key, final ThumbnailCallback callback) {
        loadThumbnail(key, callback, false);
    }

    /**
     * Callbacks for memory and disk hits run synchronously on the calling thread. For a miss, the
     * callback runs on the main thread from the task's onPostExecute and is skipped when loading
     * fails. The disk check blocks until the disk cache has opened.
     */
    public void loadThumbnail(final String key, final ThumbnailCallback callback, boolean directLoad) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Both caches are keyed by this hash, while the pending list uses the raw key.
        String encodedKey = KeyHasher.hashKey(key);
        Bitmap bitmap = getFromMemory(encodedKey);
        if (bitmap != null) {
            if (callback != null) {
                callback.onBitmapLoaded(bitmap);
            }
        } else {
            bitmap = readBitmapFromDisk(encodedKey);
            if (bitmap != null) {
                // Re-caching a disk hit puts it back into memory; the disk write is skipped
                // because the entry already exists.
                cacheBitmap(key, bitmap);
                if (callback != null) {
                    callback.onBitmapLoaded(bitmap);
                }
            } else {
                // A key already being loaded starts no second task, and this caller gets no
                // callback.
                // The key is recorded before the task is started. Background tasks remove it when
                // the load finishes.
                synchronized (pendingKeys) {
                    if (pendingKeys.size() > 0 && pendingKeys.contains(key)) {
                        return;
                    }
                    pendingKeys.add(key);
                }
                // With directLoad the bitmap is kept as FileUtils2.decodeBitmap returns it;
                // otherwise ScaledLoadTask scales it so its longer side is 400 pixels.
                if (directLoad) {
                    new FileLoadTask(this, new ThumbnailCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (callback != null) {
                                callback.onBitmapLoaded(bitmap);
                            }
                        }
                    }).execute(key);
                } else {
                    new ScaledLoadTask(this, new ThumbnailCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            if (callback != null) {
                                callback.onBitmapLoaded(bitmap);
                            }
                        }
                    }).execute(key);
                }
            }
        }
    }

    /**
     * Decodes the file named by the raw key, caches it, and hands the same bitmap to the callback.
     */
    static class FileLoadTask extends AsyncTask<String, Void, Bitmap> {
        private ThumbnailCallback callback;
        private WeakReference<ThumbnailLoader> owner;

        FileLoadTask(ThumbnailLoader owner, ThumbnailCallback callback) {
            this.callback = callback;
            this.owner = new WeakReference<>(owner);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = FileUtils2.decodeBitmap(params[0]);
            // Removing the key on failure lets a later call retry; the null result means
            // onPostExecute never calls back.
            if (null == bitmap) {
                owner.get().removePending(params[0]);
                return null;
            }

            // Caching happens before the key leaves the pending list, so a request arriving after
            // removal finds the bitmap in memory.
            owner.get().cacheBitmap(params[0], bitmap);
            owner.get().removePending(params[0]);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null && callback != null) {
                callback.onBitmapLoaded(bitmap);
            }
        }
    }

    /**
     * Loads the image with FileUtils2.loadBitmap and returns a copy scaled so that its longer side
     * is THUMBNAIL_SIZE.
     */
    static class ScaledLoadTask extends AsyncTask<String, Void, Bitmap> {
        private ThumbnailCallback callback;
        private WeakReference<ThumbnailLoader> owner;

        ScaledLoadTask(ThumbnailLoader owner, ThumbnailCallback callback) {
            this.callback = callback;
            this.owner = new WeakReference<>(owner);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap originBitmap = FileUtils2.loadBitmap(params[0]);
            if (null == originBitmap) {
                owner.get().removePending(params[0]);
                return null;
            }

            Bitmap bitmap;
            // Portrait or square images fix the height at 400; for 800x1200 the width is
            // 400*800/1200 = 266 after integer truncation. A landscape 1600x900 image becomes 400
            // wide and 400*900/1600 = 225 high.
            if (originBitmap.getHeight() >= originBitmap.getWidth()) {
                bitmap = Bitmap.createScaledBitmap(
                        originBitmap,
                        THUMBNAIL_SIZE * originBitmap.getWidth() / originBitmap.getHeight(),
                        THUMBNAIL_SIZE,
                        false);
            } else {
                bitmap = Bitmap.createScaledBitmap(
                        originBitmap,
                        THUMBNAIL_SIZE,
                        THUMBNAIL_SIZE * originBitmap.getHeight() / originBitmap.getWidth(),
                        false);
            }

            // The unscaled original is cached rather than the thumbnail, so a later memory or disk
            // hit for this key returns the full-size bitmap.
            owner.get().cacheBitmap(params[0], originBitmap);
            owner.get().removePending(params[0]);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null && callback != null) {
                callback.onBitmapLoaded(bitmap);
            }
        }
    }

    /**
     * Opens the disk cache in the background with one value per entry and the app version from
     * NetworkUtils2, holding the owner's lock.
     */
    static class DiskCacheInitTask extends AsyncTask<File, Void, Void> {
        private WeakReference<ThumbnailLoader> owner;

        DiskCacheInitTask(ThumbnailLoader owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        protected Void doInBackground(File... params) {
            if (owner.get() == null) {
                return null;
            }
            // Both the success path and the failure path clear initializing and call notifyAll
            // while holding lock, so threads waiting in readBitmapFromDisk wake either way.
            synchronized (owner.get().lock) {
                try {
                    owner.get().diskCache = DiskLruCache.open(params[0], NetworkUtils2.getAppVersion(), 1, DISK_CACHE_SIZE);
                    owner.get().initializing = false;
                    owner.get().lock.notifyAll();
                } catch (IOException e) {
                    e.printStackTrace();
                    // After a failure diskCache stays null, so later reads return null and
                    // cacheBitmap stores only in memory.
                    owner.get().initializing = false;
                    owner.get().lock.notifyAll();
                }
            }
            return null;
        }
    }
}
