/*
 * Reads a local video's size, frame size and orientation through the platform's metadata
 * retriever. A file that cannot be read gives 0 (and is not landscape). The frame size is the one
 * shown, so a video recorded with a 90 or 270 degree rotation has width and height swapped.
 */
package media;

import android.media.MediaMetadataRetriever;

import java.io.File;

public final class VideoMetadata {
    private VideoMetadata() {
    }

    public static long getFileSize(String path) {
        if (path == null) return 0L;
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }

    public static int getVideoWidth(String path) {
        return getVideoSize(path)[0];
    }

    public static int getVideoHeight(String path) {
        return getVideoSize(path)[1];
    }

    public static boolean isLandscape(String path) {
        int[] size = getVideoSize(path);
        return size[0] > size[1];
    }

    /**
     * The duration in milliseconds, or 0.
     */
    public static long getDuration(String path) {
        return parse(extract(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    static int[] getVideoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return rotation == 90 || rotation == 270 ? new int[]{height, width} : new int[]{width, height};
        } catch (Exception e) {
            return new int[]{0, 0};
        } finally {
            release(retriever);
        }
    }

    private static String extract(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
