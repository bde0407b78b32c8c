/*
 * Reads video properties and frames for one file path through Android's MediaExtractor and
 * MediaMetadataRetriever. setDataSource must be called first: it stores the path used by
 * createExtractor and opens the retriever that the metadata and frame methods read. getVideoInfo
 * prefers track formats from the extractor and falls back to retriever metadata, caching the
 * result in mVideoInfo. Frame grabs go through the retriever and may be downscaled, and release
 * frees the retriever.
 */
package com.alipay.xmedia.editor.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.ImageUtils;
import com.alipay.xmedia.editor.interf.VideoInfoManager;
import com.alipay.xmedia.editor.utils.ExtractorUtils;
import com.alipay.xmedia.editor.utils.Utils;

import java.io.IOException;

public class HWVideoInfoManager extends VideoInfoManager {

    private static final Logger                   mLogger = Logger.getLogger("HWVideoInfoManager");
    private              String                   mPath;
    private              MediaMetadataRetriever   mRetriever;
    /**
     * Volatile, so a cached result written on one thread is visible to others; once filled, both
     * info methods return it without rereading the file.
     */
    private volatile     VideoInfo                mVideoInfo   = null;

    /**
     * A missing key reads as no, so the file counts as lacking that track; only yes, in any letter
     * case, gives true.
     */
    private boolean getBooleanProperity(int key) {
        String s = mRetriever.extractMetadata(key);
        if(s == null){
            s = "no";
        }
        return "yes".equalsIgnoreCase(s);
    }

    /**
     * A missing key reads as 0; a value present but not an integer makes parseInt throw
     * NumberFormatException.
     */
    private int getIntProperity(int key) {
        String s = mRetriever.extractMetadata(key);
        if(s == null){
            s = "0";
        }
        return Integer.parseInt(s);
    }

    private long getLongProperity(int key) {
        String s = mRetriever.extractMetadata(key);
        if(s == null){
            s = "0";
        }
        return Long.parseLong(s);
    }

    /**
     * Fills the cache only when it is empty. The retriever reports duration in milliseconds, and
     * it is multiplied by 1000, so 2500 ms becomes 2,500,000 us. Audio duration is given the same
     * value because the retriever offers one duration for the whole file.
     */
    private VideoInfo getVideoInfoByMeta() {
        if (mVideoInfo == null) {
            mVideoInfo = new VideoInfo();
            mVideoInfo.videoDuration = getLongProperity(MediaMetadataRetriever.METADATA_KEY_DURATION) * 1000;
            String frameRate = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            mVideoInfo.frameRate = frameRate == null ? 0 : (int) Float.parseFloat(frameRate);
            mVideoInfo.audioDuration = mVideoInfo.videoDuration;
            mVideoInfo.width = getIntProperity(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            mVideoInfo.height = getIntProperity(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            mVideoInfo.videoBitRate = getIntProperity(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            mVideoInfo.rotation = getIntProperity(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            boolean hasAudio = getBooleanProperity(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            boolean hasVideo = getBooleanProperity(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);

            mVideoInfo.assignHandleType(hasAudio, hasVideo);
        }
        return mVideoInfo;
    }


    /**
     * Scales both axes by one factor, so the aspect ratio is kept. Returns null for a missing or
     * recycled bitmap, or when both target sides are 0. The source bitmap is not recycled here.
     */
    private static Bitmap zoomBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null || origin.isRecycled() || (newWidth == 0 && newHeight == 0))
            return null;

        Bitmap newBM = null;
        float scale = ImageUtils.getScale(newWidth,newHeight,origin.getWidth(),origin.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);

        mLogger.d("zoomBitmap newWidth:" + newBM.getWidth() + ", newHeight:" + newBM.getHeight());
        return newBM;
    }

    /**
     * Every call returns a new extractor that the caller owns and must release, as getVideoInfo
     * does in its finally block.
     */
    public MediaExtractor createExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mPath);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        return extractor;
    }

    /**
     * Grabs the frame at param.position, in milliseconds, and wraps it with a code. The code is
     * GET_FRAME whenever no bitmap results, including when any step throws, because the Throwable
     * is logged and not rethrown.
     */
    @Override
    public VideoFrameResult getVideoFrame(APMVideoThumbnailParam param) {
        int code = Data.VideoInfoError.SUCCESS;
        Bitmap frameBitmap = null;
        try{
            // 如果请求的截帧宽高为0，则取视频原宽高
            if (!param.hasNoWH()) {
                param = adjustThumbnailReqParameters(param);
            }
            frameBitmap = getFrame(param.position);
            if (frameBitmap != null) {
                // Downscales only when the target's longer side is smaller than the frame's. A
                // 320x240 target against a 1280x720 frame compares 320 with 1280 and zooms; a
                // larger target leaves the frame as it is.
                if (param.targetWidth > 0 && param.targetWidth > 0 &&
                        Math.max(param.targetWidth, param.targetHeight) < Math.max(frameBitmap.getWidth(), frameBitmap.getHeight())){
                    frameBitmap = zoomBitmap(frameBitmap, param.targetWidth, param.targetHeight);
                }
            }
        }catch (Throwable t){
            mLogger.e(t,"getVideoFrame exp");
        }

        if (frameBitmap == null) {
            code = Data.VideoInfoError.GET_FRAME;
        }
        return VideoFrameResult.create(frameBitmap,code);
    }


    /**
     * Utils.assignProperity copies the video format and then the audio format into mVideoInfo, and
     * assignHandleType records which tracks exist. If createExtractor throws, mVideoInfo is still
     * null and the metadata path builds the info instead; that path needs the retriever opened by
     * setDataSource. The extractor is released in the finally block on every path.
     */
    @Override
    public VideoInfo getVideoInfo() {
        if (mVideoInfo == null) {
            MediaExtractor extractor = null;
            try {
                extractor = createExtractor();
                mVideoInfo = new VideoInfo();
                //video
                boolean hasVideo = false;
                boolean hasAudio = false;
                int videoTrack = ExtractorUtils.getVideoTrackIndex(extractor);
                if (videoTrack >= 0) {
                    hasVideo = true;
                    extractor.selectTrack(videoTrack);
                    MediaFormat mediaFormat = extractor.getTrackFormat(videoTrack);

                    Utils.assignProperity(Data.MediaType.VIDEO, mVideoInfo, mediaFormat);
                    extractor.unselectTrack(videoTrack);
                }
                //audio
                int audioTrack = ExtractorUtils.getAudioTrackIndex(extractor);
                if (audioTrack >= 0) {
                    hasAudio = true;
                    extractor.selectTrack(audioTrack);
                    MediaFormat mediaFormat = extractor.getTrackFormat(audioTrack);
                    Utils.assignProperity(Data.MediaType.AUDIO, mVideoInfo, mediaFormat);
                    extractor.unselectTrack(audioTrack);
                }

                mVideoInfo.assignHandleType(hasAudio, hasVideo);

            } catch (Throwable t) {
                mVideoInfo = null;
                mVideoInfo = getVideoInfoByMeta();
            } finally {
                if (extractor != null) {
                    extractor.release();
                }
            }
        }
        return mVideoInfo;
    }

    /**
     * Any Throwable from release is rethrown unchanged through sneakyThrow, so checked exceptions
     * escape without a throws clause; mRetriever keeps its reference afterwards.
     */
    @Override
    public void release() {
        try {
            if (mRetriever != null) {
                mRetriever.release();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Each call creates and opens a new retriever for the path and stores the path for
     * createExtractor; the cached mVideoInfo is left as it is.
     */
    @Override
    public void setDataSource(String path) {
        mPath = path;
        release();
        mRetriever = new MediaMetadataRetriever();
        mRetriever.setDataSource(path);
    }

    /**
     * Here position is in whole seconds, so 3 becomes 3,000,000 us. With position 0 it takes the
     * frame at 5% of the duration: a 20,000 ms file gives 20,000,000 us times 0.05, which is
     * 1,000,000 us. The data source is first reset to path.
     */
    @Override
    public Bitmap getVideoFrame(String path, int position) {
        setDataSource(path);
        String time = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long mDesTime;
        if (position != 0) {
            mDesTime = position * 1000L * 1000;
        } else {
            long duration = Long.parseLong(time) * 1000;
            mDesTime = (long) (duration * 0.05f);
        }

        Bitmap result = mRetriever.getFrameAtTime(mDesTime, MediaMetadataRetriever.OPTION_CLOSEST);

        return result;
    }

    /**
     * position is in milliseconds and is scaled to the microseconds getFrameAtTime expects;
     * OPTION_CLOSEST asks for the frame nearest that time, not only a sync frame.
     */
    private Bitmap getFrame(long position){
        return mRetriever.getFrameAtTime(position*1000L,MediaMetadataRetriever.OPTION_CLOSEST);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so nothing is checked at run time and the original
        // Throwable propagates; callers write throw sneakyThrow(e) so the compiler sees that path
        // end.
        throw (T) thrown;
    }

}
