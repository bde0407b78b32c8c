// Stand-in for the uplayer SDK's MediaPlayerProxy (native core not here): plays no frames, reads a local file's
// length and size, fails urls, and reports prepared, first frame, position, pause, completion or loop on the main
// thread with the Youku core's MsgID codes; its net cache lives where NetCacheSource says.
package com.alipay.uplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alipay.streammedia.mmengine.MMNativeEngineApi;
import com.alipay.streammedia.mmengine.MMNativeException;
import com.alipay.streammedia.mmengine.video.VideoInfo;
import com.youku.uplayer.MsgID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayerProxy implements Mediaplayer {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> mProperties = new HashMap<>();
    private final Runnable mEndOfMedia = this::onEndOfMedia;
    private OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnRealVideoStartListener mOnRealVideoStartListener;
    private String mDataSource;
    private Surface mSurface;
    private String mLocalCachePath;
    private volatile boolean mPrepared;
    private volatile boolean mPlaying;
    private boolean mFirstFrameShown;
    private boolean mLooping;
    private int mDuration;
    private int mWidth;
    private int mHeight;
    private int mPosition;
    private long mPlayingSince;

    public MediaPlayerProxy(boolean isFeedsMode) {
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalStateException {
        mDataSource = path;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        File file = sourceFile();
        if (file == null) {
            throw new IOException("cannot open " + mDataSource);
        }
        readMetadata(file);
        mPrepared = true;
    }

    @Override
    public void prepareAsync() {
        File file = sourceFile();
        if (file == null) {
            post(() -> {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, MsgID.MEDIA_INFO_DATA_SOURCE_ERROR, 0);
                }
            });
            return;
        }
        readMetadata(file);
        mPrepared = true;
        post(() -> {
            if (mOnVideoSizeChangedListener != null && mWidth > 0) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(null, mWidth, mHeight);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        });
    }

    private File sourceFile() {
        if (mDataSource == null) {
            return null;
        }
        String path = mDataSource.startsWith("file://") ? mDataSource.substring(7) : mDataSource;
        File file = new File(path);
        return path.startsWith("/") && file.isFile() ? file : null;
    }

    private void readMetadata(File file) {
        try {
            VideoInfo info = MMNativeEngineApi.getVideoInfo(file.getAbsolutePath());
            mDuration = info.duration;
            mWidth = info.width;
            mHeight = info.height;
        } catch (MMNativeException e) {
            mDuration = 0;
        }
    }

    @Override
    public synchronized void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mPlayingSince = SystemClock.uptimeMillis();
        scheduleEnd();
        if (!mFirstFrameShown) {
            mFirstFrameShown = true;
            post(() -> {
                if (mOnRealVideoStartListener != null) {
                    // This first-frame callback fires on the first start after a prepare, with
                    // both arguments 0, whether or not any frame was rendered.
                    mOnRealVideoStartListener.onRealVideoStart(0, 0);
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(null, MsgID.MEDIA_INFO_VIDEO_START, 0);
                }
            });
        }
    }

    @Override
    public synchronized void pause() {
        if (!mPlaying) {
            return;
        }
        mPosition = getCurrentPosition();
        mPlaying = false;
        mMainHandler.removeCallbacks(mEndOfMedia);
    }

    @Override
    public synchronized void seekTo(int msec) {
        if (!mPrepared) {
            return;
        }
        mPosition = Math.max(0, Math.min(msec, mDuration));
        mPlayingSince = SystemClock.uptimeMillis();
        scheduleEnd();
        post(() -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(null);
            }
        });
    }

    private void scheduleEnd() {
        mMainHandler.removeCallbacks(mEndOfMedia);
        if (mPlaying) {
            // Completion is only a timer set for the remaining duration, so a file whose metadata
            // could not be read (duration 0) completes at once after start.
            mMainHandler.postDelayed(mEndOfMedia, Math.max(0, mDuration - mPosition));
        }
    }

    private synchronized void onEndOfMedia() {
        if (!mPlaying) {
            return;
        }
        if (mLooping) {
            mPosition = 0;
            mPlayingSince = SystemClock.uptimeMillis();
            scheduleEnd();
            return;
        }
        mPlaying = false;
        mPosition = mDuration;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(null);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public synchronized int getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        // The position here is derived from uptime elapsed since the last start or seek, capped at
        // the duration, not from decoded frames; for example, resumed at 2000 ms, it reports 3500
        // ms 1500 ms later.
        return (int) Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mPlayingSince);
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public int getVideoWidth() {
        return mWidth;
    }

    @Override
    public int getVideoHeight() {
        return mHeight;
    }

    @Override
    public void stopAsync() {
        stop();
    }

    @Override
    public synchronized void stop() {
        mPlaying = false;
        mPrepared = false;
        mFirstFrameShown = false;
        mPosition = 0;
        mMainHandler.removeCallbacks(mEndOfMedia);
    }

    @Override
    public void reset() {
        stop();
        mDataSource = null;
    }

    @Override
    public void release() {
        reset();
        mSurface = null;
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    public void setIsLoopPlay(boolean loop) {
        mLooping = loop;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mSurface = holder == null ? null : holder.getSurface();
    }

    public void setTextureViewSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    public void setStremType(int streamType) {
    }

    @Override
    public String getHLSVariantList() {
        return null;
    }

    public void setHardwareDecode(boolean enable) {
    }

    public void setHLS(boolean hls) {
    }

    public void setDRM(boolean drm) {
    }

    public void setUseAliPlayer(boolean use) {
    }

    public void enableVoice(int enable) {
    }

    /**
     * Volume, voice, decoding, HLS, DRM and render-mode settings have empty bodies in this stub
     * and change nothing.
     */
    public void setVolume(float volume) {
    }

    public void setVideoRendCutMode(int cutMode, float widthRatio, float heightRatio) {
    }

    /** With local storage on, the player keeps its net cache in NetCacheSource's cache folder. */
    public void setEnableLocalStorage(boolean enable) {
        mLocalCachePath = enable ? NetCacheSource.getLocalCachePath() : null;
    }

    public String getLocalCachePath() {
        return mLocalCachePath;
    }

    /** Copies a local source into cachePath: 0 when written, -1 when the source cannot be read. */
    public int generateCacheFile(String sourcePath, String cachePath) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return -1;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(cachePath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void setProperty(int key, String value) {
        mProperties.put(key, value);
    }

    public void setPropertyMap(Map<Integer, String> map) {
        mProperties.putAll(map);
    }

    public Map<Integer, String> getPropertyMap() {
        return new HashMap<>(mProperties);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * The buffering listener is dropped here, so no buffering updates are ever sent.
     */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnRealVideoStartListener(OnRealVideoStartListener listener) {
        mOnRealVideoStartListener = listener;
    }

    /**
     * The loading-status listener is dropped too, so start and end of loading are never reported.
     */
    public void setOnLodingStatusListener(OnLoadingStatusListener listener) {
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }
}
