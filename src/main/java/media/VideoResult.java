/*
 * A rendered video as the editor hands it on: its duration (ms), size in bytes, shown frame size,
 * and a cover image cut from its first frame into the app's cache ("" when none can be cut).
 */
package media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.beldanex.fans.remas.util.ImageUtils;

import java.io.File;

public class VideoResult {
    private final long duration;
    private final long size;
    private final int width;
    private final int height;
    private final String coverUrl;

    public VideoResult(Context context, String path) {
        this.duration = VideoMetadata.getDuration(path);
        this.size = VideoMetadata.getFileSize(path);
        int[] frame = VideoMetadata.getVideoSize(path);
        this.width = frame[0];
        this.height = frame[1];
        this.coverUrl = cutCover(context, path);
    }

    private static String cutCover(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) return "";
            File cover = new File(context.getCacheDir(), "cover_" + new File(path).getName() + ".jpg");
            return ImageUtils.saveBitmap(frame, cover.getPath(), Bitmap.CompressFormat.JPEG) ? cover.getPath() : "";
        } catch (Exception e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
