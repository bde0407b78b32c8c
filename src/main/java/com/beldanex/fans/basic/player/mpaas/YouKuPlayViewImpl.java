/*
 * Plays a video in this TextureView by driving a player proxy from a dedicated render thread, with
 * an optional second thread that polls the playback position for a progress listener. Public calls
 * such as start, pause, seekTo, setMute, stop and setVideoParams mostly update shared flags and
 * post messages to PlayHandler. On its thread the handler resolves the source (local file, content
 * URI, cached copy or network URL), prepares the player, draws a thumbnail or bitmap through EGL,
 * and writes a disk cache for remote sources. Player callbacks update mStarted, mPreparing and
 * mPaused and forward to caller listeners. Surface texture callbacks hand the texture over through
 * mSurfaceLock and shut both threads down when it is destroyed.
 */
package com.beldanex.fans.basic.player.mpaas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoPlayParams;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightPlayView;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightVideoPlayView;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.adjuster.SandboxWrapper;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.cache.memory.CacheContext;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.config.ConfigManager;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.net.UriFactory;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.url.UrlRequest;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.AudioUtils;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.CacheUtils;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.FileUtils;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.ImageUtils;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.PathUtils;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.UCLogUtil;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.VideoUtils;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoDeviceWrapper;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.video.VideoFileManager;
import com.alipay.multimedia.gles.EglCore10;
import com.alipay.multimedia.gles.FullFrameRect;
import com.alipay.multimedia.gles.GlUtil;
import com.alipay.multimedia.gles.WindowSurface10;
import com.alipay.streammedia.mmengine.MMNativeEngineApi;
import com.alipay.streammedia.mmengine.video.VideoInfo;
import com.alipay.uplayer.MediaPlayerProxy;
import com.alipay.xmedia.cache.api.disk.model.FileCacheModel;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class YouKuPlayViewImpl extends SightPlayView
    implements TextureView.SurfaceTextureListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
    YKPlayerProxy.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener, YKPlayerProxy.OnDownloadStatusListener,
    SurfaceTexture.OnFrameAvailableListener, YKPlayerProxy.OnRealStartListener {
    private static final String TAG = "YouKuPlayViewImpl";

    private static final Logger mLogger = Logger.getLogger(TAG);

    /**
     * Message codes for PlayHandler, except MSG_PRO_QUIT and MSG_CHECK_PROGRESS, which go to
     * ProgressHandler. Their values are all distinct, so new codes must avoid the existing
     * numbers.
     */
    private static final int MSG_PREPARE = 0;
    private static final int MSG_RESUME = 1;
    private static final int MSG_SEEK = 10;
    private static final int MSG_PAUSE = 11;
    private static final int MSG_RESET = 3;
    private static final int MSG_RELEASE = 4;
    private static final int MSG_THUMB = 5;
    private static final int MSG_FLASH = 6;
    private static final int MSG_BITMAP = 7;
    private static final int MSG_FRAME_AVAILABLE = 9;
    private static final int MSG_QUIT = 8;
    private static final int MSG_CACHE = 13;
    private static final int MSG_PARSE_PARAM = 12;
    private static final int MSG_PRO_QUIT = 15;
    private static final int MSG_CHECK_PROGRESS = 14;
    private static final int MSG_MUTE = 16;
    private static final int MSG_RELEASE_GL = 17;
    private static final int MSG_UPDATE_SURFACE = 18;
    /**
     * Start offset in ms for the next prepare. prepareDone seeks to it when positive,
     * drawThumbnail skips the cover when it is nonzero, and stop resets it to 0.
     */
    private long mCurPlayTime = 0;
    /**
     * Hands mSurfaceTexture to the render thread, which waits on this lock in checkSurface until
     * onSurfaceTextureAvailable or onSurfaceTextureDestroyed calls notifyAll.
     */
    private final Object mSurfaceLock = new Object();
    /**
     * Guards creating and clearing mHandler and mThread across caller threads, the UI thread and
     * the render thread's MSG_QUIT handling.
     */
    private final Object mHandlerLock = new Object();
    /**
     * onSurfaceTextureDestroyed waits on this lock for up to 2 s, until MSG_QUIT on the render
     * thread has released GL and notified.
     */
    private final Object mQuitLock = new Object();
    /**
     * Texture supplied by the TextureView. It is null before the texture becomes available and
     * after it is destroyed, and checkSurface blocks while it is null.
     */
    private SurfaceTexture mSurfaceTexture = null;
    /**
     * True from prepareDone until an error, reset or surface destruction. Pause, resume, seek,
     * mute and position queries are ignored while it is false.
     */
    protected boolean mStarted = false;
    private boolean mIsLoop = false;
    /**
     * Set by startInternal and cleared by prepareDone, stop, errors or surface destruction. While
     * it is set, repeated starts are dropped and pause, resume, seek and mute are ignored.
     */
    private boolean mPreparing = false;

    private EglCore10 mEglCore;

    private WindowSurface10 mDisplaySurface;

    private int mSurfaceTextureWidth;

    private int mSurfaceTextureHeight;

    /**
     * Render area used for cropped drawing and touch mapping. It follows the surface texture size
     * unless the four-argument setCenterCropped fixed it.
     */
    private int mDisplayWidth;

    private int mDisplayHeight;

    /**
     * Texture transform built by generateMVPMatrix: the identity with the Y axis flipped.
     */
    private final float[] mTmpMatrix = new float[16];

    /**
     * Size of the video or of the drawn bitmap after any rotation swap, with the width halved for
     * the transparent effect. While it is zero, generateViewport keeps the previous viewport in
     * fit-center mode.
     */
    private int mVideoWidth = 0;

    private int mVideoHeight = 0;

    private FullFrameRect mFullFrameBlit;
    private FullFrameRect mFullThumbBlit;
    private int mTextureId;
    private int mImgTexId;
    private SurfaceTexture mVideoTexture;
    /**
     * Wraps mSurfaceTexture. It is created on the render thread, passed to the player in
     * handlePrepare and released by releaseGl.
     */
    protected Surface mSurface;
    protected PlayerProxy mMediaPlayer;
    /**
     * Viewport rectangle in pixels. generateViewport computes it and handleDrawBitmap passes it to
     * glViewport.
     */
    private int mX;
    private int mY;
    private int mW;
    private int mH;
    private Paint mPaint;
    /**
     * Render and control thread whose looper runs PlayHandler. checkHandler recreates it when it
     * is missing or dead, and MSG_QUIT clears it.
     */
    private HandlerThread mThread;
    /**
     * Progress polling thread, created only when a progress listener is already set at
     * checkHandler time.
     */
    private HandlerThread mProThread;

    protected PlayHandler mHandler;
    private ProgressHandler mProHandler;
    /**
     * Static, so it is shared by all instances. The compareAndSet calls pair each pause of system
     * audio with at most one resume, whichever instance triggers them.
     */
    private static AtomicBoolean mAudioPaused = new AtomicBoolean(false);

    private static final AtomicBoolean adjustLock = new AtomicBoolean();
    /**
     * Enables per-frame logging in onFrameAvailable.
     */
    private boolean VERBOSE = false;

    private String mPlayUrl;
    private String mVideoId;
    private boolean mAutoFitCenter = false;
    private boolean mCenterCropped = false;
    private boolean mKeepScreenOn = false;
    private SightVideoPlayView.OnProgressUpdateListener mProgressListener;

    /**
     * Whether the current source is remote and its data should be saved to the disk cache. It
     * controls whether handlePrepare sets mCachePath and whether clearIncompleteCache deletes a
     * partial file.
     */
    private boolean mEnableCache = false;
    private Object mPrepareLock = new Object();
    /** 标识ID */
    private String mCloudId = null;

    private SightVideoPlayView.OnCompletionListener mCompletionListener;
    private SightVideoPlayView.OnPlayErrorListener mErrorListener;
    private SightVideoPlayView.OnBufferingUpdateListener mBufferingListener;
    private SightVideoPlayView.OnPreparedListener mPrepareListener;
    private SightVideoPlayView.OnSeekCompleteListener mSeekListener;
    private SightVideoPlayView.OnVideoSizeChangedListener mVideoSizeListener;
    /**
     * Once set by the four-argument setCenterCropped, surface size callbacks no longer overwrite
     * mDisplayWidth and mDisplayHeight.
     */
    private boolean mCenterCropFixed = false;
    /**
     * Delay in ms between progress polls. The default is 500, and handleParseParams replaces it
     * from VideoPlayParams.
     */
    private int mProgressInterval = 500;
    /**
     * Disk cache file for the current remote source. It is null when caching is off or free space
     * is short, and onInfo forwards buffering-start only while it is non-empty.
     */
    private String mCachePath;
    /**
     * Rotation in degrees passed to the thumbnail rotate matrix. At 90 or 270 it also makes
     * adjustVideoSize swap width and height.
     */
    private int mDegree = 0;
    /**
     * Descriptor that setDataSource opens for content URIs. closeParcelFD closes it before each
     * new prepare and on reset or release.
     */
    private ParcelFileDescriptor mPfd = null;
    /**
     * Passed to the player through enableVoice at each prepare.
     */
    private boolean mEnableAudio = true;
    private int mEffect = VideoPlayParams.EFFECT_DEFAULT;

    // 0 continue play
    // 1 play from saved position
    private int mFastPlay = 0;
    /**
     * Reset to 0 at each prepare and reset. onInfo counts a stall in mBlockTime only while this is
     * above 0.
     */
    private int mFrameIndex = 0;
    /**
     * Seek target that handleSeek stores while nothing is playing, applied after the next
     * handleResume starts the player. -1 means none, and every handlePrepare clears it.
     */
    private int mSeekWhenResume = -1;
    /**
     * Set on prepare, pause, buffering start and reset. While it is set, handleResume tells the
     * info listener that buffering has started.
     */
    private boolean mNoFrameCome = true;
    /**
     * Set by handlePause and cleared by handleResume, reset and release. While it is set,
     * handleCheckProgress does not reschedule itself.
     */
    private boolean mPaused = false;

    /**
     * True between startCheckProgress and stopCheckProgress. The progress loop keeps rescheduling
     * only while this is set.
     */
    private boolean mCheckProgress = false;
    /**
     * Time of the last progress log. Together with bLog it limits progress logging to one line per
     * second.
     */
    private long logTime = 0L;
    private boolean bLog = true;

    /**
     * Last error code: the player's 'what' value, -1 for a prepare exception, or 0 once
     * startInternal begins a new attempt. reportEvent sends it.
     */
    private int mErrCode = 0;

    @Override
    public void setVideoRotation(int degree) {
        // Only multiples of 90 pass, so 45 throws while 180 or -90 are accepted. Only 90 and 270
        // cause a width/height swap.
        if (degree % 90 != 0) {
            throw new RuntimeException("degree is invalid.");
        }
        mDegree = degree;
    }

    public YouKuPlayViewImpl(Context context) {
        super(context);
        init();
    }

    /**
     * Registers this view as its own surface texture listener, so the texture's life cycle drives
     * the render thread. It also clears opacity so transparent pixels show what lies behind, and
     * builds the flipped matrix once up front.
     */
    private void init() {
        mLogger.d("url video play view init");
        setSurfaceTextureListener(this);
        setOpaque(false);

        setScaleX(1.00001f);
        setScaleY(1.00001f);

        mPaint = new Paint();
        mPaint.setFilterBitmap(true);

        generateMVPMatrix();
    }

    @Override
    public void setCenterCropped(int videoWidth, int videoHeight, int renderWidth, int renderHeight) {
        if (!mAutoFitCenter) {
            mCenterCropFixed = true;
            mCenterCropped = true;
            mVideoHeight = videoHeight;
            mVideoWidth = videoWidth;
            mDisplayHeight = renderHeight;
            mDisplayWidth = renderWidth;
        }
    }

    @Override
    public void setCenterCropped() {
        mLogger.i("setCenterCropped and mAutoFitCenter is " + mAutoFitCenter);
        if (!mAutoFitCenter) {
            mCenterCropped = true;
        }
    }

    @Override
    public void setAutoFitCenter(boolean autoFitCenter) {
        mLogger.i("setAutoFitCenter " + autoFitCenter);
        mAutoFitCenter = autoFitCenter;
    }

    @Override
    public boolean isAutoFitCenter() {
        return mAutoFitCenter;
    }

    /**
     * Starts from the identity, negates the Y scale (index 5) and sets the Y translation (index
     * 13) to 1, so a texture y maps to 1 - y and the image is flipped vertically.
     */
    private void generateMVPMatrix() {
        Matrix.setIdentityM(mTmpMatrix, 0);
        mTmpMatrix[5] = -mTmpMatrix[5];
        mTmpMatrix[13] = 1 - mTmpMatrix[13];
    }

    /**
     * Delegates straight to the player, so it needs a player that handlePrepare has already
     * created.
     */
    public void setVideoRendCutMode(int leftRight, float viewPercent, float videoPercent) {
        mMediaPlayer.setVideoRendCutMode(leftRight, viewPercent, videoPercent);
    }

    /**
     * Without fit-center the viewport covers the whole view. With fit-center the video is
     * letterboxed or pillarboxed to keep its aspect ratio, centred on the axis that has spare
     * room.
     */
    public synchronized void generateViewport(int width, int height) {
        if (!mAutoFitCenter) {
            mY = 0;
            mX = 0;
            mW = width;
            mH = height;
            return;
        }
        // An unknown video size leaves the previous viewport values in place.
        if (mVideoHeight == 0 || mVideoWidth == 0) {
            return;
        }

        // Compares aspect ratios without division. For example, a 1920x1080 video in a 1080x1920
        // view gives 1080*1080 <= 1920*1920, so mW=1080, mH=1080*1080/1920=607 and
        // mY=(1920-607)/2=656.
        if (mVideoHeight * width <= mVideoWidth * height) {
            // video is wider than view
            mW = width;
            mH = mW * mVideoHeight / mVideoWidth;
            mX = 0;
            mY = (height - mH) / 2;
        } else {
            mH = height;
            mW = mH * mVideoWidth / mVideoHeight;
            mY = 0;
            mX = (width - mW) / 2;
        }
    }

    protected synchronized void generateViewport() {
        generateViewport(getWidth(), getHeight());
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        if (VERBOSE) {
            mLogger.d("onFrameAvailable");
        }

        mHandler.sendEmptyMessage(MSG_FRAME_AVAILABLE);
    }

    private void handleFrameAvailable() {}

    /**
     * Runs on the render thread before each prepare or draw. It installs the crash handler on that
     * thread and wraps the current texture in a new Surface, replacing mSurface.
     */
    public void handleSetSurfaceTexture(SurfaceTexture st) {
        mLogger.d(this + "\thandleSetSurfaceTexture");
        setExceptionHandler();

        mSurface = new Surface(st);
    }

    /**
     * Swaps width and height for 90 and 270 degrees so layout math uses the displayed orientation.
     * A second call on the same values would undo the swap, so each caller reloads the size first.
     */
    private void adjustVideoSize() {
        if (mDegree == 270 || mDegree == 90) {
            int w = mVideoHeight;
            mVideoHeight = mVideoWidth;
            mVideoWidth = w;
        }
    }

    /**
     * Draws one still image (the thumbnail or a caller's bitmap) through EGL. It clears to
     * transparent black, sets the viewport, uploads the bitmap as a texture, draws it rotated or
     * cropped, presents it and frees the texture. With a null bitmap or no thumbnail blitter it
     * only logs the time taken.
     */
    private void handleDrawBitmap(Bitmap bm) {
        long time = System.currentTimeMillis();
        generateMVPMatrix();
        if (bm != null && mFullThumbBlit != null) {
            // Replaces the video size with the bitmap's, so the viewport follows the bitmap's
            // aspect until prepareDone reads the real video size.
            mVideoWidth = bm.getWidth();
            mVideoHeight = bm.getHeight();
            adjustVideoSize();

            generateViewport();

            try {
                // If the display surface or EGL core is null, the resulting exception is caught
                // below and logged, and nothing is drawn.
                mDisplaySurface.makeCurrent();
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(mX, mY, mW, mH);

                mImgTexId = mFullThumbBlit.createImageTexture(bm, mEglCore.getGl10());

                // Normal mode applies the rotation for mDegree. Crop mode ignores rotation and
                // fills the display rectangle using the video and display sizes.
                if (!mCenterCropped) {
                    mFullThumbBlit.drawFrame(mImgTexId, mTmpMatrix, GlUtil.getRotateMatrix(mDegree));
                } else {
                    // draw cropped surface
                    mFullThumbBlit.drawCroppedFrame(mImgTexId, mTmpMatrix, mVideoWidth,
                        mVideoHeight, mDisplayWidth, mDisplayHeight);
                }

                mDisplaySurface.swapBuffers();
                mFullThumbBlit.freeImageTexture(mImgTexId);
            } catch (Exception e) {
                Logger.E(TAG, e.getMessage());
            }
        }
        mLogger.d(this + "\tdraw bitmap took " + (System.currentTimeMillis() - time) + "ms");
    }

    /**
     * Queues parsing on the render thread so it runs in order with later prepare messages. Any
     * still-pending params message is removed first, so only the latest params apply.
     */
    @Override
    public void setVideoParams(VideoPlayParams params) {
        mLogger.d(this + "\tsetVideoParams:" + params);
        Message msg = Message.obtain();
        msg.what = MSG_PARSE_PARAM;
        msg.obj = params;
        checkHandler();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_PARSE_PARAM);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Resolves an id to mPlayUrl on the caller's thread. H5 resource ids become local ids first.
     * Then it checks, in order, for an extractable local file, an http or rtmp URL, a content URI,
     * and finally the path the video file manager maps to the id.
     */
    @Override
    public void setVideoId(String videoId) {
        if (PathUtils.isH5Resource(videoId)) {
            videoId = PathUtils.extractLocalId(videoId);
        }
        if (PathUtils.extractFile(videoId) != null) {
            File f = PathUtils.extractFile(videoId);
            String path = f.getAbsolutePath();
            mPlayUrl = path;
            mVideoId = path;
            mLogger.d(this + "setVideoId: " + path);
        } else if (PathUtils.isHttp(videoId) || PathUtils.isRtmp(videoId)) {
            mPlayUrl = videoId;
            mVideoId = videoId;
            mLogger.d(this + "setVideoId: " + videoId);
        } else {
            adjustLock.set(false);
            mVideoId = videoId;
            if (SandboxWrapper.isContentUriPath(videoId)) {
                mPlayUrl = videoId;
            } else {
                mPlayUrl = VideoFileManager.getInstance().getVideoPathById(videoId);
            }
            mLogger.d(this + "\tsetVideoId: " + videoId);
        }
    }

    @Override
    public String getVideoId() {
        return mVideoId;
    }

    @Override
    public boolean isPlaying() {
        // Needs both the started flag and the player's own state, so it is false while paused,
        // while preparing and after an error.
        return mMediaPlayer != null && mStarted && mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mMediaPlayer != null && mStarted && mPaused;
    }

    /**
     * Reports only whether preparation finished, whether or not playback is paused.
     */
    public boolean isPlayingOK() {
        return mStarted;
    }

    @Override
    public void setOnCompletionListener(SightVideoPlayView.OnCompletionListener listener) {
        mLogger.d("setOnCompletionListener: " + listener);
        mCompletionListener = listener;
    }

    /**
     * Receives buffering-start notices (from onInfo, handlePrepare and handleResume) and a few raw
     * player info codes.
     */
    private SightVideoPlayView.OnInfoListener mOnInfoListener;

    @Override
    public void setOnInfoListener(SightVideoPlayView.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(SightVideoPlayView.OnPlayErrorListener listener) {
        mLogger.d("setOnErrorListener: " + listener);
        mErrorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(SightVideoPlayView.OnBufferingUpdateListener listener) {
        mBufferingListener = listener;
    }

    @Override
    public void setOnPreparedListener(SightVideoPlayView.OnPreparedListener listener) {
        mPrepareListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(SightVideoPlayView.OnSeekCompleteListener listener) {
        mSeekListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(SightVideoPlayView.OnVideoSizeChangedListener listener) {
        mVideoSizeListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayerProxy mp) {
        mLogger.d(this + " prepare done Url: " + mPlayUrl + "\tcurrent time: " + mCurPlayTime);
        UCLogUtil.UC_MM_BIZ_UNAVAILBLE("4_1", "0");
        prepareDone();
    }

    /**
     * Starts playback once per prepare. It reads the video size, halving the width for the
     * transparent effect (for example 720 becomes 360), swaps for rotation, starts and seeks to
     * any saved offset. It then pauses system audio, begins progress polling and passes the
     * duration to the prepared listener as "duration". A thrown exception is only logged, which
     * can leave mStarted false.
     */
    private void prepareDone() {
        if (mStarted) {
            return;
        }
        if (mMediaPlayer != null) {
            try {
                mVideoWidth = mMediaPlayer.getVideoWidth();
                mVideoHeight = mMediaPlayer.getVideoHeight();
                if (mEffect == VideoPlayParams.EFFECT_TRANSPARENT) {
                    mVideoWidth = mVideoWidth / 2;
                }
                adjustVideoSize();
                mMediaPlayer.start();
                // The seek follows start, so for example start(5000) begins at the 5000 ms
                // position.
                if (mCurPlayTime > 0) {
                    mMediaPlayer.seekTo(mCurPlayTime);
                }
                mStarted = true;

                // Only the first instance to start pauses system audio, because the flag is
                // static.
                if (mAudioPaused.compareAndSet(false, true)) {
                    AudioUtils.pauseSystemAudio();
                }

                mPreparing = false;
                startCheckProgress();
                if (mPrepareListener != null) {
                    Bundle bundle = new Bundle();
                    Long duration = mMediaPlayer.getDuration();
                    mLogger.d("prepareDone duration:" + duration);
                    bundle.putLong("duration", duration);
                    mPrepareListener.onPrepared(bundle);
                }
            } catch (Exception e) {
                mLogger.d("prepareDone, exp:" + e.toString());
            }
        }
    }

    /**
     * Notifies completion only if playback had started. With fast play type 1 it starts again from
     * mCurPlayTime. Otherwise it resumes system audio, except for the transparent effect or while
     * looping on a live surface with playback started.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mLogger.d(this
            + "\tonCompletion,cb is"
            + mCompletionListener
            + ", mIsLoop:"
            + mIsLoop);
        if (mCompletionListener != null && mStarted) {
            mCompletionListener.onCompletion(null);
        }
        // mCurPlayTime is only cleared by stop, so this replays from the same offset each time.
        if (mFastPlay == 1) {
            start(mPlayUrl, mCurPlayTime);
        } else if (mSurfaceTexture == null || !mIsLoop || !mStarted) {
            if (VideoPlayParams.EFFECT_TRANSPARENT != mEffect) {
                if (mAudioPaused.compareAndSet(true, false)) {
                    AudioUtils.resumeSystemAudio();
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mBufferingListener != null) {
            mBufferingListener.onBufferingUpdate(percent, null);
        }
    }

    /**
     * Forwards buffering-start only while a cache path exists and counts it as a stall after
     * frames have been counted. Two listed codes run prepareDone and record the first-frame time
     * used for the loading time in reportEvent. Code 1024 is forwarded without extras. It always
     * returns false.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what != MediaPlayer.MEDIA_INFO_UNKNOWN) {
            mLogger.d(this + " onInfo, what: " + what);
        }
        if (mOnInfoListener != null && !TextUtils.isEmpty(mCachePath)
            && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mNoFrameCome = true;
            Bundle bundle = new Bundle();
            bundle.putInt("extra", extra);
            mOnInfoListener.onInfo(what, bundle);

            if (mFrameIndex > 0) {
                mBlockTime++;
            }
        }

        // prepareDone does nothing if onPrepared already started playback, so reaching it from
        // both places is harmless.
        if (what == 10002
            || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            prepareDone();
            mLogger.d(this + "onInfo MEDIA_INFO_VIDEO_RENDERING_START");
            mFirstFrameTime = System.currentTimeMillis();
        }

        if (what == 1024 && mOnInfoListener != null) {
            mOnInfoListener.onInfo(what, null);
        }

        return false;
    }

    @Override
    public void OnDownloadStatus(MediaPlayer mp, int code) {
        mLogger.d(this + " OnDownloadStatus, code:" + code);
        if (code == 50006) {
            if (mEnableCache) {
                addCache();
            }
        } else if (!TextUtils.isEmpty(mCachePath)) {
            // 删除已经生成的cache file
            File file = new File(mCachePath);
            if (file.exists()) {
                boolean ret = file.delete();
                mLogger.d("delete file:" + file.getAbsolutePath() + "ret:" + ret);
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mLogger.d(this + " onSeekComplete");
        if (mSeekListener != null) {
            mSeekListener.onSeekComplete(null);
        }
        startCheckProgress();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mLogger.d(this + " onError:" + what + "," + extra + " file: " + mPlayUrl + ", mVideoId: " + mVideoId);
        mStarted = false;
        mPreparing = false;
        mErrCode = what;
        if (mErrorListener != null) {
            mErrorListener.onError(what, mVideoId);
        }

        FileCacheModel fileCacheModel = VideoFileManager.getInstance().getVideoInfo(mVideoId);
        if (fileCacheModel == null
            || (fileCacheModel.tag & 0x1000) == 0) {
            UCLogUtil.UC_MM_BIZ_UNAVAILBLE("4_1", String.valueOf(what));
        }

        // A local source that fails to play is deleted from disk, so a later start with the same
        // path finds no file.
        if (PathUtils.extractFile(mPlayUrl) != null) {
            File f = new File(mPlayUrl);
            boolean ret = f.delete();
            mLogger.d("delete broken file:" + mPlayUrl + "ret:" + ret);
        }

        try {
            clearIncompleteCache();
        } catch (Exception e) {
            Logger.E(TAG, "onError and clearIncompleteCache", e);
        }
        mStopTime = System.currentTimeMillis();
        reportEvent();
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        try {
            if (mVideoWidth <= 0 || mVideoHeight <= 0) {
                if (mMediaPlayer != null) {
                    mVideoWidth = mMediaPlayer.getVideoWidth();
                    mVideoHeight = mMediaPlayer.getVideoHeight();
                    if (mEffect == VideoPlayParams.EFFECT_TRANSPARENT) {
                        mVideoWidth = mVideoWidth / 2;
                    }
                    adjustVideoSize();
                }
            }
            if (mVideoSizeListener != null) {
                mVideoSizeListener.onVideoSizeChanged(width, height, null);
            }
        } catch (Exception e) {
            mLogger.i("onVideoSizeChanged, exp:" + e.toString());
        }
    }

    /**
     * Runs handleCache on the render thread. Duplicate requests collapse into one pending message.
     * mHandler must exist.
     */
    private void addCache() {
        mHandler.removeMessages(MSG_CACHE);
        mHandler.sendEmptyMessage(MSG_CACHE);
    }

    @Override
    public void pause() {
        if (mStarted && !mPreparing) {
            mHandler.removeMessages(MSG_PAUSE);
            mHandler.sendEmptyMessage(MSG_PAUSE);
        } else {
            mLogger.d("pause before started");
        }

    }

    @Override
    public void resume() {
        // Same gating as pause. The queued resume replaces any pending resume.
        if (mStarted && !mPreparing) {
            mHandler.removeMessages(MSG_RESUME);
            mHandler.sendEmptyMessage(MSG_RESUME);
        } else {
            mLogger.d("resume before started");
        }
    }

    @Override
    public void seekTo(long msec) {
        // The offset is narrowed to int for the message argument, so values above
        // Integer.MAX_VALUE ms wrap around.
        if (mStarted && !mPreparing) {
            mHandler.removeMessages(MSG_SEEK);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SEEK, (int) msec, 0));
        } else {
            mLogger.d("seek before started");
        }
    }

    @Override
    public void start() {
        mLogger.d(this + "\tstart###");
        checkHandler();
        startInternal();
    }

    @Override
    public void start(int startPos) {
        mCurPlayTime = startPos;
        start();
    }

    @Override
    public void start(String id, long startPos) {
        mLogger
            .d(this + "\tstart###" + "id=" + id + ", startPos=" + startPos);
        setVideoId(id);
        checkHandler();
        mCurPlayTime = startPos;
        startInternal();
    }

    /**
     * Same as the long-offset overload, taking the offset as an int.
     */
    public void start(String path, int msec) {
        mLogger
            .d(this + "\tstart###" + "id=" + path + ", msec=" + msec);
        setVideoId(path);
        checkHandler();
        mCurPlayTime = msec;
        startInternal();
    }

    @Override
    public void start(String id) {
        mLogger.d(this + "\tstart###id=" + id);
        setVideoId(id);
        checkHandler();
        startInternal();
    }

    /**
     * Marks a prepare as in flight, so duplicate starts are dropped until prepareDone or an error
     * clears mPreparing. It resets the error code and queues MSG_PREPARE, replacing any pending
     * one.
     */
    private void startInternal() {
        if (mPreparing) {
            mLogger.d("preparing, skip start");
            return;
        }

        mPreparing = true;
        mStarted = false;
        mErrCode = 0;

        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            // The thumbnail message is queued before MSG_PREPARE, so the cover is drawn on the
            // render thread before preparation begins.
            drawThumbnail();
        }

        mHandler.removeMessages(MSG_PREPARE);
        mHandler.sendEmptyMessage(MSG_PREPARE);
    }

    @Override
    public long getCurrentPosition() {
        mLogger.d(this + "\tgetCurrentPosition###");
        if (mMediaPlayer != null && mStarted) {
            return mMediaPlayer.getCurrentPosition();
        }
        mLogger.d(this + "\tgetCurrentPosition = -1");
        return -1;
    }

    @Override
    public long getDuration() {
        if (TextUtils.isEmpty(mPlayUrl)) {
            mLogger.d("getDuration mPlayUrl is null");
            return 0;
        }
        if (mMediaPlayer != null && mStarted) {
            return mMediaPlayer.getDuration();
        }

        mLogger
            .w("getDuration called before started, get from IO");
        VideoInfo videoInfo = getVideoInfo();
        int dur = videoInfo.duration;

        if (dur <= 0) {
            mLogger.d("getDuration dur=" + dur);
        }
        return dur;
    }

    /**
     * Loads the native libraries before probing. A failed probe returns an empty VideoInfo instead
     * of throwing.
     */
    private VideoInfo getVideoInfo() {
        VideoUtils.loadLibrariesOnce();
        try {
            return MMNativeEngineApi.getVideoInfo(mPlayUrl);
        } catch (Exception e) {
            Logger.E(TAG, "getVideoInfo error", e);
            return new VideoInfo();
        }
    }

    @Override
    public void setLooping(boolean looping) {
        mIsLoop = looping;
    }

    @Override
    public void setMute(boolean mute) {
        if (mStarted && !mPreparing) {
            mHandler.removeMessages(MSG_MUTE);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_MUTE, mute ? 1 : 0, 0));
        } else {
            mLogger.d("setMute before started");
        }
    }

    @Override
    protected Point getTouchPoint(int x, int y) {
        Point point = null;
        if (mStarted) {
            point = VideoUtils.calculatePoint(x, y, mDisplayWidth, mDisplayHeight, mVideoWidth,
                mVideoHeight);
        }
        return point;
    }

    @Override
    protected void setOnProgressUpdateListener(SightVideoPlayView.OnProgressUpdateListener listener) {
        mProgressListener = listener;
    }

    /**
     * Passed to the player at the next prepare.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mKeepScreenOn = screenOn;
    }

    @Override
    public void stop() {
        if (!(mStarted || mPreparing)) {
            mLogger.d("invalid stop, skip" + "###");
            return;
        }
        mLogger.d(this
            + "\tstop"
            + "###");
        mCurPlayTime = 0;
        mPreparing = false;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_RESET);
            mHandler.sendEmptyMessage(MSG_RESET);
        }

        if (mAudioPaused.compareAndSet(true, false)) {
            AudioUtils.resumeSystemAudio();
        }
    }

    @Override
    public void drawThumbnail() {
        if (mCurPlayTime != 0) {
            // 只在从头播放时显示封面
            Logger.I(TAG, "skip draw thumb if not start from beginning.");
            return;
        }
        checkHandler();
        mHandler.removeMessages(MSG_THUMB);
        mHandler.sendEmptyMessage(MSG_THUMB);

    }

    @Override
    public void drawBitmap(Bitmap bitmap) {
        mLogger.d(this + "\tdrawBitmap bitmap: " + bitmap);
        checkHandler();
        Message msg = Message.obtain();
        msg.obj = bitmap;
        msg.what = MSG_BITMAP;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        mLogger.d(this
            + "\tonAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.d(this
            + "\tonDetachedFromWindow" + " mMediaPlayer: " + mMediaPlayer);
        super.onDetachedFromWindow();
    }

    /**
     * MSG_RELEASE handler after surface destruction. It drops the player, closes the content
     * descriptor, resumes system audio and deletes a partial cache. Unlike handleReset it sends no
     * report and leaves mStarted to the caller.
     */
    protected void handleRelease() {
        mNoFrameCome = true;
        mPaused = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        closeParcelFD();

        if (mAudioPaused.compareAndSet(true, false)) {
            AudioUtils.resumeSystemAudio();
        }

        try {
            clearIncompleteCache();
        } catch (Exception e) {
            Logger.E(TAG, "clearIncompleteCache", e);
        }

        mLogger.d(this + "mediaplayer release done.");
    }

    /**
     * Runs on the render thread once the surface is ready. If a player has already started, it
     * only calls start again. Otherwise it discards the old player, creates a new one and chooses
     * the source and caching. It then sets audio, decode, data source, looping, surface and
     * screen-on, and begins async preparation. onPrepared or onInfo completes the start.
     */
    private void handlePrepare() {
        initBehavior();
        try {
            if (mStarted && mMediaPlayer != null) {
                mMediaPlayer.start();
                mLogger.d(this + "resume play");
                return;
            }
            mLogger.d(this
                + " handlePrepare begin, path:" + mPlayUrl + ", mMediaPlayer: " + mMediaPlayer);
            if (mMediaPlayer != null) {
                mLogger.d("clear previous mediaplayer");
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            closeParcelFD();
            mFrameIndex = 0;
            createPlayer();
            // Looks up the URL as a video id, to find a previously cached local copy.
            String path = VideoFileManager.getInstance().getVideoPathById(mPlayUrl);
            // Source choice: a local file or a content-domain file is played without caching. With
            // no cached copy on disk, caching is enabled. An existing cached copy replaces the URL
            // and is played directly.
            if (PathUtils.extractFile(mPlayUrl) != null) {
                mVideoId = mPlayUrl;
                mEnableCache = false;
            } else if (SandboxWrapper.checkFileExist(mPlayUrl)) {
                // 内容域的文件,关闭缓存功能
                mEnableCache = false;
            } else if (path == null || !new File(path).exists()) {
                mEnableCache = true;
            } else {
                mPlayUrl = path;
                mVideoId = path;
                mEnableCache = false;
            }

            mCachePath = null;
            mNoFrameCome = true;
            // Caching also needs free storage above the configured threshold. Otherwise mCachePath
            // stays null and onInfo will not forward buffering-start.
            if (mEnableCache
                && FileUtils.isStorageAvailableSpace(ConfigManager.getInstance().diskConf().urlVideoNeedSpace)) {
                mCachePath = VideoFileManager.getInstance().getDiskCache()
                    .genPathByKey(mPlayUrl);
                mLogger.d("###enable cache and path is:" + mCachePath);
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, null);
                }
                mCacheDone = false;
            }

            mMediaPlayer.enableVoice(mEnableAudio);

            // The switch lookup only affects logging here; hardware decoding is set off on the
            // next lines either way.
            if (VideoPlayParams.EFFECT_TRANSPARENT == mEffect) {
                if (getHardDecodeConfigSwitch()) {
                    mLogger.d("open hard decode switch");
                }
            }

            mMediaPlayer.setHardwareDecode(false);
            mMediaPlayer.setOptionMap();

            setDataSource();
            mMediaPlayer.setLooping(mIsLoop);
            mLogger.d("after setDataSource");

            // Needs the mSurface that handleSetSurfaceTexture created earlier in the same
            // MSG_PREPARE handling.
            mMediaPlayer.setSurface(mSurface, 0, 0);
            mLogger.d("after setDisplay");

            mMediaPlayer.setScreenOnWhilePlaying(mKeepScreenOn);
            mLogger.d("after setScreenOnWhilePlaying");

            mMediaPlayer.prepareAsync();
            mLogger.d("after prepare");
            return;
        } catch (Exception e) {
            // Any failure reports -1 to the error listener, releases the player and descriptor,
            // and sends the session report.
            Logger.E(TAG, this
                + " prepare exception:" + e.getMessage(), e);
            mStarted = false;
            mPreparing = false;
            mErrCode = -1;
            if (mErrorListener != null) {
                Logger.E(TAG, "onError callback");
                mErrorListener.onError(mErrCode, mVideoId);
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            closeParcelFD();

            mStopTime = System.currentTimeMillis();
            reportEvent();
        } finally {
            // Any pending deferred seek is dropped on every prepare, whether or not it succeeds.
            mSeekWhenResume = -1;
        }
    }

    /**
     * Creates the proxy only when none exists and registers this view for every player callback. A
     * failure is only logged and leaves mMediaPlayer null, so the next player call in
     * handlePrepare throws into its error path.
     */
    private void createPlayer() {
        try {
            if (mMediaPlayer != null) {
                return;
            }

            mMediaPlayer = new PlayerProxy();

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnDownloadStatusListener(this);
            mMediaPlayer.setOnRealVideoStartListener(this);

        } catch (Throwable e) {
            Logger.E(TAG, e, this + "\tcreatePlayer exp");
        }
    }

    /**
     * Restarts the player when it is not playing or is marked paused. It then applies any seek
     * deferred by handleSeek and, if no frame has arrived, reports buffering-start. It always
     * clears mPaused and queues a progress poll.
     */
    private void handleResume() {

        mLogger.d("handleResume." + "isPlaying=" + isPlaying() + ", mPaused=" + mPaused);
        if (!isPlaying() || mPaused) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();

                if (mSeekWhenResume >= 0) {
                    mMediaPlayer.seekTo(mSeekWhenResume);
                    mSeekWhenResume = -1;
                }
                if (mNoFrameCome && mOnInfoListener != null) {
                    mOnInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, null);
                }
            }
        }

        mPaused = false;
        if (mProHandler != null) {
            mProHandler.sendEmptyMessage(MSG_CHECK_PROGRESS);
        }
    }

    /**
     * Removes pending polls. handleCheckProgress also will not reschedule while mPaused is set.
     */
    private void handlePause() {
        mLogger.d("handlePause");
        mPaused = true;
        mNoFrameCome = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (mProHandler != null) {
            mProHandler.removeMessages(MSG_CHECK_PROGRESS);
        }
    }

    /**
     * Seeks at once while playing. Otherwise it saves the target for the next resume, so
     * seekTo(3000) while paused plays from 3000 ms after resume.
     */
    private void handleSeek(int msec) {
        mLogger.i("handleSeek: " + msec);
        if (isPlaying()) {
            long now = System.currentTimeMillis();
            mMediaPlayer.seekTo(msec);
            mLogger
                .d("seekTo took " + (System.currentTimeMillis() - now) + "ms," + " seekTo:" + msec
                    + ", duration:" + getDuration());
            mSeekWhenResume = -1;
        } else {
            mSeekWhenResume = msec;
        }
    }

    /**
     * Has no effect unless the player is playing when the message is handled.
     */
    protected void handleMute(boolean mute) {
        mLogger.d("handleMute: " + mute);
        if (isPlaying()) {
            if (mute) {
                mMediaPlayer.setVolume(0.0f, 0.0f);
            } else {
                mMediaPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    /**
     * True once a cache file has been saved and registered. clearIncompleteCache keeps the file
     * only then. handlePrepare sets it false when it enables caching.
     */
    private boolean mCacheDone = false;

    /**
     * Runs on the render thread. It skips when a non-empty cache file exists or no player exists,
     * and otherwise asks the player to write the cache file for the URL. The file is registered in
     * the disk cache and linked to mVideoId only if its length is above 0 and within the
     * configured maximum. Otherwise it is deleted.
     */
    private void handleCache() {
        mLogger.d(this
            + " handleCache");
        try {
            File file = new File(mCachePath);
            if (file.exists() && file.length() > 0) {
                mLogger.d("handleCache cache already exist !!!");
                return;
            }

            if (mMediaPlayer == null) {
                mLogger.d("handleCache cache already exist !!!");
                return;
            }
            int ret = mMediaPlayer.generateCacheFile(mPlayUrl, mCachePath);
            file = new File(mCachePath);
            long cacheLen = 0L;
            if (file.exists()) {
                cacheLen = file.length();
            }

            mLogger.d("generateCacheFile result=" + ret + " ;cache len=" + cacheLen);

            if (cacheLen > 0 && cacheLen <= ConfigManager.getInstance().diskConf().maxVideoCacheSize) {
                VideoFileManager.getInstance().getDiskCache()
                    .save(mPlayUrl, 2, 1, mBizId, Long.MAX_VALUE);
                VideoFileManager.getInstance().getDiskCache()
                    .update(mPlayUrl, mVideoId);
                mCacheDone = true;
            } else {
                mLogger.d("video cache too large, just drop it.");
                // too large, delete file.
                try {
                    file.delete();
                } catch (Exception e) {
                    Logger.E(TAG, "file delete ex", e);
                }
            }
        } catch (Exception e) {
            Logger.E(TAG, "addCache exp:", e);
        }
    }

    /**
     * MSG_RESET handler queued by stop. It reports the session only if playback had started and
     * clears the state flags. When a player exists, it also releases it, closes the descriptor and
     * removes a partial cache.
     */
    private void handleReset() {

        mLogger.d("handleReset(), mMediaPlayer: " + mMediaPlayer);

        mStopTime = System.currentTimeMillis();
        if (mStarted) {
            reportEvent();
        }
        mFrameIndex = 0;
        mStarted = false;
        mNoFrameCome = true;
        mPaused = false;

        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;

        closeParcelFD();

        try {
            clearIncompleteCache();
        } catch (Exception e) {
            Logger.E(TAG, "clearIncompleteCache", e);
        }
    }

    /**
     * Copies options from the params, then resolves the id. A local file path or an H5 resource
     * file path plays locally. Any other id is treated as a cloud id and looked up in the file
     * manager, then the disk cache. Without a cached file the id plays remotely with caching on;
     * with one, the file plays locally with caching off.
     */
    private void handleParseParams(VideoPlayParams params) {
        String input = params.mVideoId;
        mCloudId = params.mVideoId;
        mBizId = params.mBizId;
        mEnableAudio = params.mEnableAudio;
        mEffect = params.mEffect;
        mProgressInterval = params.mProgressInterval;
        mLogger.d(this + "begin handleParseParams: " + input);
        mLogger.d(this + "effect " + mEffect);

        if (PathUtils.extractFile(input) != null) {
            File f = PathUtils.extractFile(input);
            String path = f.getAbsolutePath();
            mPlayUrl = path;
            mVideoId = path;
            mLogger.d(this + "setVideoId: " + path);
        } else if (PathUtils.isH5Resource(input)) {
            String path = PathUtils.apUrlToFilePath(input);
            mPlayUrl = path;
            mVideoId = path;
            mLogger.d(this + "setVideoId: " + path);
        } else {
            String path = VideoFileManager.getInstance().getVideoPathById(input);
            mCloudId = input;

            // keep only the part before '|'
            if (!TextUtils.isEmpty(input) && input.contains("|")) {
                int splitIndex = input.indexOf('|');
                input = input.substring(0, splitIndex);
            }

            if (TextUtils.isEmpty(path)) {
                path = CacheContext.get().getDiskCache().genPathByKey(input);
                mLogger.i(this
                    + "genPathByKey: "
                    + input
                    + ";path="
                    + path);
            }

            if (path == null || !new File(path).exists()) {
                mLogger.d(this + "handleParseParams, no cache: " + input);

                // A cache entry whose file is missing is removed before the id is played remotely.
                VideoFileManager.getInstance().getDiskCache()
                    .remove(input);
                mEnableCache = true;
                if (PathUtils.isRtmp(input) || PathUtils.isHttp(input)) {
                    mPlayUrl = input;
                    mVideoId = input;
                } else if (PathUtils.isDjangoPath(input)) {
                    try {
                        mVideoId = input;
                        UrlRequest requestInfo = new UrlRequest(0);
                        requestInfo.setBizId(mBizId);
                        String url = buildAftsUrl(input, requestInfo);
                        mPlayUrl = url;
                    } catch (Exception e) {
                        Logger.E(TAG, "buildGetUrl exp:", e);
                    }
                } else {
                    mLogger
                        .d(this + "handleParseParams invalid input param: " + input);
                }
            } else {
                mPlayUrl = path;
                mVideoId = input;
                mEnableCache = false;
            }
        }

        mLogger.d(this + "end handleParseParams: " + mPlayUrl);
    }

    /**
     * Deletes the cache file only when caching was on and handleCache did not finish, so a
     * completed cache survives.
     */
    private void clearIncompleteCache() {
        mLogger.d("clearIncompleteCache");
        if (!mEnableCache || mCacheDone || TextUtils.isEmpty(mCachePath)) {
            return;
        }

        mLogger.d("player cache not success, path:" + mCachePath);
        File file = new File(mCachePath);
        if (file.exists()) {
            boolean ret = file.delete();
            mLogger.d("Incomplete video cache exists, delete it, result:" + ret);
        }
    }

    @Override
    protected void destroyHardwareResources() {}

    /**
     * Tears down GL objects on the calling thread in order: video texture, Surface, display
     * window, blitter, then the EGL context after making nothing current. Each field is nulled
     * after release, so repeated calls do nothing more.
     */
    private void releaseGl() {

        if (mVideoTexture != null) {
            mVideoTexture.setOnFrameAvailableListener(null);
            mVideoTexture.release();
            mVideoTexture = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mDisplaySurface != null) {
            mDisplaySurface.release();
            mDisplaySurface = null;
        }

        if (mFullFrameBlit != null) {
            mFullFrameBlit.release(true);
            mFullFrameBlit = null;
        }

        if (mEglCore != null) {
            mEglCore.makeNothingCurrent();
            mEglCore.release();
            mEglCore = null;
        }
        mLogger.d(this + "\treleaseGl end");
    }

    private void drawEndFlash() {}

    private YKPlayerProxy.OnRealStartListener realStartListener;

    @Override
    public void onRealVideoStart(int arg1, int arg2) {
        if (realStartListener != null) {
            realStartListener.onRealVideoStart(arg1, arg2);
        }
    }

    /**
     * Runs on the progress thread. It limits logging to once per second and reports the position
     * only while started and playing with a listener. It then reschedules itself after
     * mProgressInterval ms unless stopped or paused, so a 500 ms interval gives about two updates
     * a second.
     */
    private void handleCheckProgress() {
        if (System.currentTimeMillis() - logTime < 1000L) {
            bLog = false;
        } else {
            bLog = true;
            logTime = System.currentTimeMillis();
        }
        if (mMediaPlayer != null && bLog) {
            mLogger.d(this + "handleCheckProgress, mMediaPlayer.isPlaying():" + mMediaPlayer.isPlaying() + ",mStarted:"
                + mStarted + ",mProgressListener:" + mProgressListener);
        }

        if (mMediaPlayer != null && mStarted && mMediaPlayer.isPlaying() && mProgressListener != null) {
            long time = mMediaPlayer.getCurrentPosition();
            mProgressListener.onProgressUpdate(time);
            if (bLog) {
                mLogger.d(this + "onProgressUpdate callback:" + time);
            }
        }

        if (mCheckProgress && !mPaused) {
            mProHandler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, mProgressInterval);
        }
    }

    /**
     * 开始周期性调度播放进度
     */
    private void startCheckProgress() {
        mLogger.d(this + "startCheckProgress...");
        // Needs both a listener and the progress thread. checkHandler creates that thread only if
        // a listener was already set when it ran.
        if (mProgressListener != null && mProHandler != null) {
            mCheckProgress = true;
            mProHandler.removeMessages(MSG_CHECK_PROGRESS);
            mProHandler.obtainMessage(MSG_CHECK_PROGRESS).sendToTarget();
        }
    }

    /**
     * Acts only when a listener exists. It runs on the progress thread as part of MSG_PRO_QUIT.
     */
    private void stopCheckProgress() {
        mLogger.d(this + "stopCheckProgress...");
        if (mProgressListener != null) {
            mProHandler.removeMessages(MSG_CHECK_PROGRESS);
            mCheckProgress = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mLogger.w(this + " onSurfaceTextureAvailable w:" + width + ", h:" + height);
        mSurfaceTextureWidth = width;
        mSurfaceTextureHeight = height;

        synchronized (mSurfaceLock) {
            mSurfaceTexture = surface;
            mLogger
                .d(this
                    + " onSurfaceTextureAvailable and notify######"
                    + ", w = " + getWidth() + ", h = " + getHeight());

            mSurfaceLock.notifyAll();
            mLogger.d(this + "\tafter onSurfaceTextureAvailable and notify######");
        }

        if (!mCenterCropFixed) {
            mDisplayWidth = width;
            mDisplayHeight = height;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (!mCenterCropFixed) {
            mDisplayHeight = height;
            mDisplayWidth = width;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mLogger.d(this
            + " onSurfaceTextureDestroyed");
        synchronized (mSurfaceLock) {
            // Wakes a render thread blocked in checkSurface so it can go on to the queued release
            // and quit messages.
            mSurfaceLock.notifyAll();
        }
        synchronized (mPrepareLock) {
            mPrepareLock.notifyAll();
        }
        if (mHandler != null) {
            // Release is queued before quit so the player is released before the looper stops.
            mHandler.sendEmptyMessage(MSG_RELEASE);
            mHandler.sendEmptyMessage(MSG_QUIT);
        }

        if (mProHandler != null) {
            mProHandler.sendEmptyMessage(MSG_PRO_QUIT);
        }

        mStarted = false;
        mPreparing = false;
        boolean isLive = false;
        synchronized (mHandlerLock) {
            isLive = (mHandler != null && mThread != null && mThread.isAlive() && mHandler
                .getLooper() != null);

        }

        // Waits only while the render thread is alive. The 2000 ms bound limits how long the UI
        // thread blocks if quit does not run.
        if (isLive) {
            synchronized (mQuitLock) {
                try {
                    mQuitLock.wait(2000);
                } catch (InterruptedException e1) {
                    mLogger.e("", e1);
                }
            }
        }
        mSurfaceTexture = null;

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mDisplaySurface != null) {
                        mDisplaySurface.release();
                        mDisplaySurface = null;
                    }
                }

            });
        }

        // Releases the player directly if it still exists at this point.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mLogger.d(this + "\tonSurfaceTextureDestroyed done");
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Only logs when the updated texture is not the one stored.
        if (mSurfaceTexture != surface) {
            mLogger.d("###surfacetexture error###");
        }
    }

    /**
     * Creates the render thread and handler again when they are missing or dead, first releasing
     * leftover GL and clearing the started and preparing flags. The progress thread is created
     * only when a progress listener exists. Every start path and message sender that needs a
     * handler calls this first.
     */
    private void checkHandler() {
        synchronized (mHandlerLock) {
            if (mHandler == null || mThread == null || !mThread.isAlive()
                || mHandler.getLooper() == null) {
                mLogger
                    .d(this
                        + "\trender thread not ready, create...");
                releaseGl();
                mThread = new HandlerThread("url_sight_play");
                mThread.start();
                mHandler = new PlayHandler(this, mThread.getLooper());
                mStarted = false;
                mPreparing = false;
            }

            if (mProHandler == null || mProThread == null || !mProThread.isAlive()
                || mProHandler.getLooper() == null) {
                if (mProgressListener == null) {
                    mLogger
                        .d(this
                            + "\tthere is no need to create progress thread.");
                    return;
                }
                mLogger
                    .d(this
                        + "\tprogress thread not ready, create...");
                mProThread = new HandlerThread("url_sight_play_pro");
                mProThread.start();
                mProHandler = new ProgressHandler(this, mProThread.getLooper());
            }
        }
    }

    /**
     * Installed on the render thread. An uncaught exception there is logged with its stack, GL
     * resources are released and the thread is quit and dropped, so the next checkHandler creates
     * a new one.
     */
    private void setExceptionHandler() {
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            public void uncaughtException(Thread thread, Throwable ex) {
                mLogger.e("uncaughtException###, thread name:"
                    + thread.getName() + ", thread id:" + thread.getId() + ",ex:"
                    + ex.getMessage());

                StackTraceElement[] stackArray = ex.getStackTrace();
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (i = 0; i < stackArray.length; i++) {
                    sb.append(stackArray[i].toString());
                    sb.append("\n");
                }
                mLogger.e("exception stack:\n" + sb.toString());
                releaseGl();
                if (mThread != null) {
                    mThread.quit();
                    mThread = null;
                }
            }
        });
    }

    /**
     * Set by initBehavior at each prepare and cleared by reportEvent, so each prepare produces at
     * most one report.
     */
    private boolean mNeedReport = false;

    /**
     * Timestamps in ms for the report: prepare start, first rendered frame and stop or error.
     * mBlockTime counts stalls.
     */
    private long mStartTime = 0;
    private long mFirstFrameTime = 0;
    private long mStopTime = 0;
    private long mBlockTime = 0;
    /**
     * Business id taken from VideoPlayParams. It is used for URL building, cache saving and the
     * report.
     */
    private String mBizId;

    /**
     * Runs all player and GL work on the render thread. It holds the view through a WeakReference,
     * and messages arriving after the view is collected are dropped.
     */
    private static class PlayHandler extends Handler {

        private WeakReference<YouKuPlayViewImpl> mReference;
        private Looper mLooper;

        PlayHandler(YouKuPlayViewImpl videoPlayViewImpl, Looper looper) {
            super(looper);
            mLooper = looper;
            mReference = new WeakReference<YouKuPlayViewImpl>(videoPlayViewImpl);
        }

        /**
         * Blocks the render thread until the surface texture exists. It waits once rather than in
         * a loop, so any notifyAll ends it, including the one from onSurfaceTextureDestroyed.
         */
        private void checkSurface() {
            YouKuPlayViewImpl videoPlayViewImpl = mReference.get();
            if (videoPlayViewImpl != null) {
                synchronized (videoPlayViewImpl.mSurfaceLock) {
                    if (videoPlayViewImpl.mSurfaceTexture == null) {
                        mLogger.d(videoPlayViewImpl + "checkSurface and surface not ready");
                        try {
                            videoPlayViewImpl.mSurfaceLock.wait();
                        } catch (InterruptedException e) {
                            Logger.E(TAG, "", e);
                        }
                    }
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            YouKuPlayViewImpl videoPlayViewImpl = mReference.get();
            if (videoPlayViewImpl == null) {
                mLogger.d("outter class is null");
                return;
            }
            if (msg.what != MSG_FRAME_AVAILABLE) {
                mLogger.d(videoPlayViewImpl + " handle msg: " + msg.what);
            }
            switch (msg.what) {
                case MSG_FRAME_AVAILABLE:
                    videoPlayViewImpl.handleFrameAvailable();
                    break;
                case MSG_QUIT:
                    // Stops the looper and clears the handler and thread so checkHandler recreates
                    // them. It then releases GL and wakes onSurfaceTextureDestroyed.
                    try {
                        mLooper.quit();
                        synchronized (videoPlayViewImpl.mHandlerLock) {
                            videoPlayViewImpl.mHandler = null;
                            videoPlayViewImpl.mThread = null;
                        }
                    } catch (Exception e) {
                        Logger.E(TAG, "", e);
                    }
                    videoPlayViewImpl.releaseGl();
                    synchronized (videoPlayViewImpl.mQuitLock) {
                        videoPlayViewImpl.mQuitLock.notifyAll();
                        mLogger.d("mQuitLock notifyAll");
                    }
                    break;
                case MSG_SEEK:
                    videoPlayViewImpl.handleSeek(msg.arg1);
                    break;
                case MSG_PAUSE:
                    videoPlayViewImpl.handlePause();
                    break;
                case MSG_RESUME:
                    videoPlayViewImpl.handleResume();
                    break;
                // The surface must exist and be wrapped before prepare, since handlePrepare hands
                // mSurface to the player.
                case MSG_PREPARE:
                    checkSurface();
                    videoPlayViewImpl.handleSetSurfaceTexture(videoPlayViewImpl.mSurfaceTexture);
                    videoPlayViewImpl.handlePrepare();
                    break;
                case MSG_RELEASE:
                    videoPlayViewImpl.handleRelease();
                    break;
                case MSG_BITMAP:
                    checkSurface();
                    videoPlayViewImpl.handleSetSurfaceTexture(videoPlayViewImpl.mSurfaceTexture);
                    videoPlayViewImpl.handleDrawBitmap((Bitmap) msg.obj);
                    break;
                case MSG_THUMB:
                    checkSurface();
                    videoPlayViewImpl.handleSetSurfaceTexture(videoPlayViewImpl.mSurfaceTexture);
                    videoPlayViewImpl.handleDrawBitmap(videoPlayViewImpl.getThumbnail());
                    break;
                case MSG_FLASH:
                    checkSurface();
                    videoPlayViewImpl.handleSetSurfaceTexture(videoPlayViewImpl.mSurfaceTexture);
                    videoPlayViewImpl.drawEndFlash();
                    break;
                case MSG_RESET:
                    videoPlayViewImpl.handleReset();
                    break;
                case MSG_CACHE:
                    videoPlayViewImpl.handleCache();
                    break;
                case MSG_PARSE_PARAM:
                    videoPlayViewImpl.handleParseParams((VideoPlayParams) msg.obj);
                    break;
                case MSG_MUTE:
                    videoPlayViewImpl.handleMute(msg.arg1 != 0);
                    break;
                case MSG_RELEASE_GL:
                    videoPlayViewImpl.releaseGl();
                    break;
                case MSG_UPDATE_SURFACE:
                    videoPlayViewImpl.handleSetSurfaceTexture(videoPlayViewImpl.mSurfaceTexture);
                    // Skipped when no player exists; it is only reached through updateSurfaceTexture(),
                    // which posts the message only when mSurface is null.
                    if (videoPlayViewImpl.mMediaPlayer != null) {
                        videoPlayViewImpl.mMediaPlayer.setSurface(videoPlayViewImpl.mSurface, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles progress polls and the progress-thread quit. Like PlayHandler, it holds the view
     * weakly.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<YouKuPlayViewImpl> mReference;
        private Looper mLooper;

        ProgressHandler(YouKuPlayViewImpl videoPlayViewImpl, Looper looper) {
            super(looper);
            mLooper = looper;
            mReference = new WeakReference<YouKuPlayViewImpl>(videoPlayViewImpl);
        }

        @Override
        public void handleMessage(Message msg) {
            YouKuPlayViewImpl videoPlayViewImpl = mReference.get();
            if (videoPlayViewImpl == null) {
                mLogger.d("outter class is null");
                return;
            }
            switch (msg.what) {
                // Stops polling first, then ends the looper and drops the references so
                // checkHandler can build a new progress thread.
                case MSG_PRO_QUIT:
                    try {
                        videoPlayViewImpl.stopCheckProgress();
                        mLooper.quit();
                        videoPlayViewImpl.mProHandler = null;
                        videoPlayViewImpl.mProThread = null;
                    } catch (Exception e) {
                        Logger.E(TAG, "", e);
                    }
                    mLogger.d("MSG_PRO_QUIT handle end.");
                    break;
                case MSG_CHECK_PROGRESS:
                    try {
                        videoPlayViewImpl.handleCheckProgress();
                    } catch (Exception e) {
                        Logger.E(TAG, "handleCheckProgress exp:", e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends at most one statistics record per prepare. Watch time is stop minus start and loading
     * time is first frame minus start. For example start 1000, first frame 1800 and stop 61000
     * give ld=800 and wd=60000.
     */
    private void reportEvent() {
        if (!mNeedReport) {
            return;
        }
        mNeedReport = false;
        long sTime = (mStopTime - mStartTime);
        long lTime = (mFirstFrameTime - mStartTime);
        long totalDur = (mMediaPlayer != null ? mMediaPlayer.getDuration() : -1);
        boolean isCacheVideo = !PathUtils.isLocalFile(mPlayUrl);
        long totalFileLen;
        // Without a cache path the size comes from the played file. With one, only a finished
        // cache file counts, and otherwise it is -1.
        if (TextUtils.isEmpty(mCachePath)) {
            File f = PathUtils.extractFile(mPlayUrl);
            totalFileLen = f == null ? -1 : f.length();
        } else {
            // cache
            if (mCacheDone) {
                File f = PathUtils.extractFile(mCachePath);
                totalFileLen = f == null ? -1 : f.length();
            } else {
                // no cache
                totalFileLen = -1;
            }
        }

        // ErrorCodes
        String errorcode = String.valueOf(mErrCode);
        String watchTime = String.valueOf(sTime);// 播放停留时长(毫秒)
        String loadingTime = String.valueOf(lTime);// 播放状态延时(毫秒)
        String videoDuration = String.valueOf(totalDur);// 总时长（毫秒）
        String errorCode = errorcode;// 错误码
        String requestVideoType = String.valueOf(isCacheVideo ? 0 : 1);// 本地文件：1；否则：0
        String clickPlayButtonType = mEnableCache ? "1" : "0";
        String stuckCount = String.valueOf(mBlockTime);// 卡顿次数
        String totalM3u8Length = "";
        String totalStorageRemain = "";
        String totalM3u8Outdate = "";
        String totalFileSize = String.valueOf(totalFileLen);// 视频文件大小
        String totalFileBackDel = "";
        String toatlFlowCount = "";
        String playerType = "yk";

        Map<String, String> param = new HashMap<String, String>();
        param.put("bz", mBizId); // 业务id
        param.put("id", mCloudId);// 视频文件编号
        param.put("wd", watchTime);// 播放停留时长(毫秒)
        param.put("ld", loadingTime);// 播放状态延时(毫秒)
        param.put("td", videoDuration);// 总时长（毫秒）
        param.put("er", errorCode);// 错误码
        param.put("hc", requestVideoType);// 本地文件：1；否则：0
        param.put("fc", clickPlayButtonType);
        param.put("sc", stuckCount);// 卡顿次数
        param.put("ter", totalM3u8Length);
        param.put("tsr", totalStorageRemain);
        param.put("tso", totalM3u8Outdate);
        param.put("tfl", totalFileSize);// 视频文件大小
        param.put("tcl", totalFileBackDel);
        param.put("tct", toatlFlowCount);
        param.put("playerType", playerType);// 区分播放器

        UCLogUtil.UC_MM_C50(errorcode, String.valueOf(lTime), param);

        mLogger.i("report online playing ubc:" + mPlayUrl + "\tbizId:" + mBizId);
        mLogger.i("report online playing ubc watchtime:" + sTime + ", loadingtime:" + lTime
            + ", videodur:" + totalDur + ", filesize:" + totalFileLen + ", errorcode:" + errorcode);
    }

    /**
     * Opens a new report window at each prepare.
     */
    private void initBehavior() {
        mStartTime = System.currentTimeMillis();
        mBlockTime = 0;
        mNeedReport = true;
    }

    /**
     * Only cloud ids containing '|' have a thumbnail. It reads the thumb cache record and tries
     * the memory cache under a 640x640 key. On a miss it decodes the record's file and stores the
     * result in the memory cache. It returns null otherwise.
     */
    private Bitmap getThumbnail() {
        mLogger.i("getThumbnail video id:" + mCloudId);
        long now = System.currentTimeMillis();
        if (!TextUtils.isEmpty(mCloudId) && mCloudId.contains("|")) {
            FileCacheModel fileCacheModel = VideoFileManager.getInstance()
                .getVideoThumbCacheInfo(mCloudId);
            String cacheKey = fileCacheModel == null ? "" : fileCacheModel.cacheKey;
            if (TextUtils.isEmpty(cacheKey)) {
                return null;
            }
            Bitmap bitmap = null;
            String imageCacheKey = CacheUtils.makeVideoThumbCacheKey(cacheKey, 640, 640);
            bitmap = CacheContext.get().getMemoryCacheEngine()
                .getMemCache(fileCacheModel != null ? fileCacheModel.businessId : null)
                .get(imageCacheKey);
            if (!ImageUtils.checkBitmap(bitmap)) {
                mLogger.i("mem cache missed.");
                String path = fileCacheModel.path;
                if (!TextUtils.isEmpty(path)) {
                    bitmap = ImageUtils.decodeBitmapByFalcon(new File(path));
                }
                CacheContext.get().getMemoryCacheEngine()
                    .getMemCache(fileCacheModel != null ? fileCacheModel.businessId : null)
                    .put(imageCacheKey, bitmap);
            }
            mLogger.i("operation getThumbnail took " + (System.currentTimeMillis() - now)
                + "ms");

            mLogger.i("bitmap id:" + bitmap);
            return bitmap;
        }
        return null;
    }

    /**
     * Null until getHardDecodeConfigSwitch first runs, then holds the cached result for this
     * instance.
     */
    private Boolean hardDecodeSwitch;

    private boolean getHardDecodeConfigSwitch() {
        if (hardDecodeSwitch != null) {
            return hardDecodeSwitch;
        }

        if (VideoDeviceWrapper.isLivePlayHardDecode()) {
            hardDecodeSwitch = true;
        } else {
            hardDecodeSwitch = false;
        }
        mLogger.d("getHardDecodeSwitch ret=" + hardDecodeSwitch);
        return hardDecodeSwitch;

    }

    /**
     * Content URIs are opened as a descriptor and played through a pipe path with local caching
     * off. If opening fails, the URI string itself is used. With fast play type 1 and a positive
     * offset, looping is forced off and the player gets a path PlayerProxy builds from the source
     * and offset.
     */
    private void setDataSource() throws IOException {
        if (mMediaPlayer != null) {
            String dataSource = mPlayUrl;
            boolean enableLocalCache = true;
            if (SandboxWrapper.isContentUriPath(mPlayUrl)) {
                mPfd = SandboxWrapper.openParcelFileDescriptor(Uri.parse(mPlayUrl));
                if (mPfd != null) {
                    dataSource = PathUtils.genPipePath(mPfd.getFd());
                    enableLocalCache = false;
                }
            }
            mMediaPlayer.setEnableLocalCache(enableLocalCache);

            if (mCurPlayTime > 0 && mFastPlay == 1) {
                mIsLoop = false;
                mMediaPlayer.setLooping(false);
                String m3u8Path = PlayerProxy.getM3u8Path(dataSource, mCurPlayTime, 0L);
                mMediaPlayer.setDataSource(m3u8Path);
            } else {
                mMediaPlayer.setDataSource(dataSource);
            }

            mLogger.d("setDataSource dataSource=" + dataSource);
        }
    }

    /**
     * Logs the fd when present, closes it through closeQuietly and always clears mPfd, so repeated
     * calls are harmless.
     */
    private void closeParcelFD() {
        if (mPfd != null) {
            mLogger.d("closeParcelFD mPfd=" + mPfd.getFd());
        }
        IOUtils.closeQuietly(mPfd);
        mPfd = null;
    }
    
    /**
     * Builds the download URL for a storage path. When the config forces http, the leading "https"
     * becomes "http". If building fails, the input is returned unchanged.
     */
    private String buildAftsUrl(String input,UrlRequest requestInfo) {
        String url = input;
        try {
            url = UriFactory.buildGetUrl(input, requestInfo);
            if (ConfigManager.getInstance().getYKConfig().checkForceAftsHttp() && url.startsWith("https")) {
                url = url.replaceFirst("https", "http");
            }
        } catch (Exception e) {
            mLogger.d("setDataSource dataSource=" + requestInfo);
        }
        return url;
    }

    @Override
    public void setFastPlay(int type) {
        mFastPlay = type;
    }

    /**
     * Queues GL teardown on the render thread and does nothing when no Surface exists. mHandler
     * must exist.
     */
    public void releaseGL() {
        if (mSurface == null) {
            return;
        }
        mHandler.removeMessages(MSG_RELEASE_GL);
        mHandler.sendEmptyMessage(MSG_RELEASE_GL);
    }

    /**
     * Used after releaseGL cleared the Surface. It queues re-wrapping of the current texture on
     * the render thread and attaches the new Surface to the player.
     */
    public void updateSurfaceTexture() {
        if (mSurface != null) {
            return;
        }
        mHandler.removeMessages(MSG_UPDATE_SURFACE);
        mHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
    }

    public YouKuPlayViewImpl setRealStartListener(
                                                  YKPlayerProxy.OnRealStartListener realStartListener) {
        this.realStartListener = realStartListener;
        return this;
    }
}
