/*
 * Keeps one MediaAssetUploader per key (the file path), so that asking again for a file being
 * uploaded, or already uploaded, answers the same uploader and its state. cancelUpload stops the
 * key's uploader and forgets it, so the next request starts afresh.
 */
package com.beldanex.fans.foundation.media;

import java.util.HashMap;
import java.util.Map;

public class UploaderManager {
    private final Map<String, MediaAssetUploader> uploaders = new HashMap<>();

    public synchronized MediaAssetUploader getUploader(String key) {
        MediaAssetUploader uploader = uploaders.get(key);
        if (uploader == null) {
            uploader = new MediaAssetUploader(key);
            uploaders.put(key, uploader);
        }
        return uploader;
    }

    public synchronized void cancelUpload(String key) {
        MediaAssetUploader uploader = uploaders.remove(key);
        if (uploader != null) {
            uploader.cancel();
        }
    }
}
