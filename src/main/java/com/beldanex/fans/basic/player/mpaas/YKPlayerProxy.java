/*
 * Wraps the base MediaPlayerProxy so that start, pause, seek, stop, prepare and release are posted
 * to a per-instance HandlerThread and run there in posted order, while the data source and surface
 * are set synchronously on the caller's thread. The error, info, size and prepared listeners are
 * wrapped. Errors and info codes are translated through YKConvertor before they reach the outer
 * listeners. Some audio errors may be swallowed, and one info code is routed to a separate
 * download listener. Loading callbacks become buffering info events. The flags mIsStopping and
 * mIsReleasing are shared across these methods and make later commands return early. A data source
 * must be set before release for the base release to be queued.
 */
package com.beldanex.fans.basic.player.mpaas;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.config.ConfigManager;
import com.alipay.player.util.Logger;
import com.alipay.player.util.OrangeConfigProxy;
import com.alipay.uplayer.MediaPlayerProxy;
import com.alipay.uplayer.OnLoadingStatusListener;
import com.alipay.uplayer.OnRealVideoStartListener;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.ijk.media.widget.youku.YKConfigProxy;
import tv.danmaku.ijk.media.widget.youku.YKConvertor;

public class YKPlayerProxy extends MediaPlayerProxy implements OnLoadingStatusListener {
    /**
     * Info code passed to the outer info listener unchanged, rather than through
     * YKConvertor.convInfoCode.
     */
    public static final int PLAYER_EVENT_FRAME_UPDATE = 1024;

    /**
     * One config proxy shared by all instances; every constructor installs this same object on
     * OrangeConfigProxy again.
     */
    private static YKConfigProxy sConfigProxy = new YKConfigProxy();

    /**
     * count numbers the instances for TAG: the first proxy constructed logs as YKPlayerProxy[1],
     * the second as YKPlayerProxy[2].
     */
    private volatile static int count = 0; //创建个数
    /**
     * release_count and setdata_count are only read by the log line in release, where the two
     * totals are printed side by side.
     */
    private volatile static int release_count = 0; //销毁个数

    private volatile static int setdata_count = 0; //初始化个数

    /**
     * Values of Message.what posted to mHandler and dispatched by internalHandleMessage.
     */
    protected interface MESSAGE {
        int START = 0;
        int RELEASE = 1;
        int SEEK_TO = 2;
        int PAUSE = 3;
        int STOP = 4;
        int PREPARE_ASYNC = 5;
        int SET_DATA_SOURCE = 6;
        int SET_SURFACE = 7;

    }

    private String TAG;

    // 视频宽高
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Created on the first matching audio error and then kept, so the config value is read once
     * per instance.
     */
    private AtomicBoolean ignoreAudioError;

    public YKPlayerProxy(boolean isFeedsMode) {
        super(isFeedsMode);
        count++;
        TAG = "YKPlayerProxy[" + count + "]";

        // Each instance starts its own looper thread, and the handler bound to it runs
        // internalHandleMessage on that thread, not on the caller's.
        mHandlerThread = new HandlerThread("YKPlayerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                internalHandleMessage(msg);
            }
        };
        // Registers this object with the base player, so that onStartLoading and onEndLoading
        // receive its loading events.
        setOnLodingStatusListener(this);

        OrangeConfigProxy.getInstance().setProxy(sConfigProxy);

        Logger.d(TAG, "Created, isFeedsMode=" + isFeedsMode);
    }

    /**
     * Set by stop and never cleared afterwards: prepareAsync writes false only after checking that
     * it is already false. After stop, the command methods return early for the rest of this
     * instance's life.
     */
    private boolean mIsStopping = false;
    /**
     * Set once by release; it makes later commands and repeated release calls return early.
     */
    private boolean mIsReleasing = false;

    //=================HandlerThread&Handler&MESSAGE=================

    private HandlerThread mHandlerThread;

    private Handler mHandler;


    /**
     * Runs on the HandlerThread in the order messages were posted, so a seek posted after start is
     * applied after it. Any exception from the base player is logged here, but failures are not
     * reported back to the caller.
     */
    private void internalHandleMessage(Message msg) {
        // Taken before the switch so each logged duration covers just the one base call; calls
        // over 15 ms are logged.
        long start = System.currentTimeMillis();
        try {
            switch (msg.what) {
                case MESSAGE.START:
                    super.start();
                    long duration_start = System.currentTimeMillis() - start;
                    if (duration_start > 15) {
                        Logger.e(TAG, "internalHandleMessage, start called, used " + duration_start + " ms");
                    }
                    break;
                case MESSAGE.RELEASE:
                    super.release();
                    long duration_release = System.currentTimeMillis() - start;
                    if (duration_release > 15) {
                        Logger.e(TAG, "internalHandleMessage, release called, used " + duration_release + " ms");
                    }
                    break;
                case MESSAGE.SEEK_TO:
                    super.seekTo(msg.arg1);
                    long duration_seekTo = System.currentTimeMillis() - start;
                    if (duration_seekTo > 15) {
                        Logger.e(TAG, "internalHandleMessage, seekTo called, used " + duration_seekTo + " ms");
                    }
                    break;
                case MESSAGE.PAUSE:
                    super.pause();
                    long duration_pause = System.currentTimeMillis() - start;
                    if (duration_pause > 15) {
                        Logger.e(TAG, "internalHandleMessage, pause called, used " + duration_pause + " ms");
                    }
                    break;
                case MESSAGE.STOP:
                    super.stopAsync();
                    long duration_stop = System.currentTimeMillis() - start;
                    if (duration_stop > 15) {
                        Logger.e(TAG, "internalHandleMessage, stop called, used " + duration_stop + " ms");
                    }
                    break;
                case MESSAGE.PREPARE_ASYNC:
                    super.prepareAsync();
                    long duration_prepare = System.currentTimeMillis() - start;
                    if (duration_prepare > 15) {
                        Logger.e(TAG, "internalHandleMessage, prepareAsync called, used " + duration_prepare + " ms");
                    }
                    break;
                case MESSAGE.SET_DATA_SOURCE:
                    // msg.obj must be a String here and a Surface in the SET_SURFACE case; any
                    // other type throws ClassCastException, which the catch below logs.
                    super.setDataSource((String) msg.obj);
                    long duration_setDataSource = System.currentTimeMillis() - start;
                    if (duration_setDataSource > 15) {
                        Logger.e(TAG, "internalHandleMessage, setDataSource called, used " + duration_setDataSource + " ms");
                    }
                    break;
                case MESSAGE.SET_SURFACE:
                    super.setTextureViewSurface((Surface) msg.obj);
                    long duration_setTextureViewSurface = System.currentTimeMillis() - start;
                    if (duration_setTextureViewSurface > 15) {
                        Logger.d(TAG, "internalHandleMessage, setTextureViewSurface called, used " + duration_setTextureViewSurface + " ms");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e(TAG, "internalHandleMessage exp, what=" + msg.what + ", " + e);
        }
    }


    //=================UPlayer Override=================

    //OnErrorListener

    private interface OnErrorListener extends MediaPlayer.OnErrorListener {
    }

    private volatile OnErrorListener mOnErrorListener = null;

    private volatile MediaPlayer.OnErrorListener mOutOnErrorListener = null;

    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        mOutOnErrorListener = listener;

        // The wrapper is built only on the first call; later calls re-register the same wrapper,
        // which forwards to the most recently set listener.
        if (mOnErrorListener == null) {
            mOnErrorListener = new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // audio decode failures may be ignored depending on config
                    if (what == 1002 &&
                            (extra == 13000 ||
                                    extra == 13001 ||
                                    extra == 13002)
                    ) {

                        if (ignoreAudioError == null) {
                            ignoreAudioError = new AtomicBoolean(ConfigManager.getInstance().getYKConfig().ignoreAudioDecodeError());
                        }

                        // When the config says to ignore these errors, the wrapper returns false
                        // without calling the outer listener, so the caller never sees these three
                        // codes.
                        if (ignoreAudioError.get()) {
                            Logger.d(TAG, "onError, audio decode fail and ignore it");
                            return false;
                        }
                    }

                    MediaPlayer.OnErrorListener listener = mOutOnErrorListener;
                    if (listener != null) {
                        // Other errors reach the outer listener with what translated by
                        // YKConvertor.convErrorCode; extra is passed on unchanged.
                        return listener.onError(mp, YKConvertor.convErrorCode(what, extra), extra);
                    }

                    return false;
                }
            };
        }

        super.setOnErrorListener(mOnErrorListener);
    }

    //OnInfoListener

    private interface OnInfoListener extends MediaPlayer.OnInfoListener {
    }

    private volatile OnInfoListener mOnInfoListener = null;

    private volatile MediaPlayer.OnInfoListener mOutOnInfoListener = null;

    @Override
    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        mOutOnInfoListener = listener;

        // As with the error wrapper, the wrapper is built once and forwards to mOutOnInfoListener,
        // which is updated on every call and is also what the loading callbacks below use.
        if (mOnInfoListener == null) {
            mOnInfoListener = new OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {

                    // Code 50006 goes only to the download-status listener and is never forwarded
                    // to the outer info listener.
                    if (50006 == what) {
                        if (mOnDownloadStatusListener != null) {
                            mOnDownloadStatusListener.OnDownloadStatus(mp, what);
                        }
                        return false;
                    }

                    MediaPlayer.OnInfoListener listener = mOutOnInfoListener;
                    if (listener != null) {
                        // Let player call back on Info pass through.
                        if (what == PLAYER_EVENT_FRAME_UPDATE) {
                            return listener.onInfo(mp, what, extra);
                        }

                        // All remaining info codes are translated before they are forwarded.
                        return listener.onInfo(mp, YKConvertor.convInfoCode(what, extra), extra);
                    }

                    return false;
                }
            };
        }

        super.setOnInfoListener(mOnInfoListener);
    }

    public interface OnDownloadStatusListener {
        void OnDownloadStatus(MediaPlayer mp, int what);
    }

    private volatile OnDownloadStatusListener mOnDownloadStatusListener = null;

    public void setOnDownloadStatusListener(OnDownloadStatusListener listener) {
        mOnDownloadStatusListener = listener;
    }

    //OnRealVideoStartListener

    public interface OnRealStartListener extends OnRealVideoStartListener {
    }

    //OnVideoSizeChangedListener

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        // A new wrapper is installed on each call, even for a null listener, so the cached width
        // and height still update. They only update at all once this setter has been called.
        super.setOnVideoSizeChangedListener(new OnVideoSizeChangedWrapper(listener));
    }

    class OnVideoSizeChangedWrapper implements MediaPlayer.OnVideoSizeChangedListener {

        private MediaPlayer.OnVideoSizeChangedListener listener;

        public OnVideoSizeChangedWrapper(MediaPlayer.OnVideoSizeChangedListener l) {
            this.listener = l;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

            Logger.d(TAG, "onVideoSizeChanged, mp=" + mp + ", width=" + width + ", height=" + height);

            // These cached values are what getVideoWidth, getVideoHeight and the onPrepared log
            // report.
            mVideoWidth = width;
            mVideoHeight = height;

            if (listener != null) {
                listener.onVideoSizeChanged(mp, width, height);
            }
        }
    }

    //OnPreparedListener

    OnPreparedListenerWrapper preparedListenerWrapper;

    @Override
    public void setOnPreparedListener(com.alipay.uplayer.OnPreparedListener listener) {
        // Each call replaces the field, and the newest wrapper is the one registered with the base
        // player.
        preparedListenerWrapper = new OnPreparedListenerWrapper(listener);
        super.setOnPreparedListener(preparedListenerWrapper);
    }

    public interface OnPreparedListener extends com.alipay.uplayer.OnPreparedListener {
        @Override
        void onPrepared(MediaPlayerProxy mp);
    }

    class OnPreparedListenerWrapper implements com.alipay.uplayer.OnPreparedListener {

        private com.alipay.uplayer.OnPreparedListener listener;

        public OnPreparedListenerWrapper(com.alipay.uplayer.OnPreparedListener l) {
            this.listener = l;
        }

        @Override
        public void onPrepared(MediaPlayerProxy mp) {

            // The timing covers only the log call, not the forwarded onPrepared.
            long start = System.currentTimeMillis();

            Logger.d(TAG, "onPrepared, mp" + ",video width=" + mVideoWidth + ", height=" + mVideoHeight);

            long duration = System.currentTimeMillis() - start;

            if (duration > 15) {
                Logger.e(TAG, "onPrepared called, used " + duration + " ms");
            }

            // A null prepared listener is skipped when preparation completes.
            if (listener != null) {
                listener.onPrepared(mp);
            }
        }
    }

    /**
     * 设置textureView的surface
     *
     * @param surface
     */
    @Override
    public void setTextureViewSurface(Surface surface) {
        // Unlike start or pause, the surface is set synchronously on the caller's thread, not
        // through mHandler.
        if (mIsStopping || mIsReleasing) {
            Logger.e(TAG, "setTextureViewSurface, is Stopping or Releasing, do nothing!!");
            return;
        }

        if (!mHasSetSurface) {
            long start = System.currentTimeMillis();

            Logger.d(TAG, "setTextureViewSurface, surface=" + surface);
            super.setTextureViewSurface(surface);
            long duration = System.currentTimeMillis() - start;

            if (duration > 15) {
                Logger.e(TAG, "setTextureViewSurface called, used " + duration + " ms");
            }
        }
    }

    /**
     * 设置硬解
     *
     * @param enable
     */
    @Override
    public void setHardwareDecode(boolean enable) {
        super.setHardwareDecode(enable);
    }

    /**
     * 设置url
     *
     * @param path
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IOException
     */
    @Override
    public void setDataSource(String path) throws IllegalStateException, IllegalArgumentException, SecurityException,
            IOException {
        if (mIsStopping || mIsReleasing) {
            Logger.e(TAG, "setDataSource, is Stopping or Releasing, do nothing!!");
            return;
        }

        // Only the first call whose super.setDataSource returns takes effect. A later call returns
        // silently, while a call where the base throws leaves the flag false, so the next call
        // tries again.
        if (mHasSetDataSource) {
            return;
        }
        Logger.d(TAG, "setDataSource");
        long start = System.currentTimeMillis();

        // Incremented before the base call, so attempts that throw are counted too.
        setdata_count++;

        // Runs on the caller's thread, so exceptions from the base player reach the caller here,
        // unlike the queued commands.
        super.setDataSource(path);
        mHasSetDataSource = true;
        long duration = System.currentTimeMillis() - start;

        if (duration > 15) {
            Logger.e(TAG, "setDataSource called, used " + duration + " ms");
        }
    }

    /**
     * 开始播放
     *
     * @throws IllegalStateException
     */
    @Override
    public void start() throws IllegalStateException {
        if (mIsStopping || mIsReleasing) {
            Logger.d(TAG, "start, is Stopping or Releasing, do nothing!!");
            return;
        }

        Logger.d(TAG, "start");

        if (mHandler != null) {
            // Only queued: the method returns before the base start runs, and a failure there is
            // only logged by internalHandleMessage.
            mHandler.sendEmptyMessage(MESSAGE.START);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mIsStopping || mIsReleasing) {
            Logger.d(TAG, "pause, is Stopping or Releasing, do nothing!!");
            return;
        }

        Logger.d(TAG, "pause");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE.PAUSE);
        }
    }


    /**
     * 停止播放
     */
    @Override
    public void stop() throws IllegalStateException {
        if (mIsStopping || mIsReleasing) {
            Logger.d(TAG, "stop, is Stopping or Releasing, do nothing!!");
            return;
        }

        // The flag is set before the STOP message is handled, so commands issued right after stop
        // are dropped even while the base stopAsync is still pending.
        mIsStopping = true;

        Logger.d(TAG, "stop");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE.STOP);
        }
    }


    /**
     * 调整进度
     *
     * @param msec
     * @throws IllegalStateException
     */
    @Override
    public void seekTo(int msec) throws IllegalStateException {
        if (mIsStopping || mIsReleasing) {
            Logger.d(TAG, "seekTo, is Stopping or Releasing, do nothing!!");
            return;
        }

        Logger.d(TAG, "seekTo, msec=" + msec);

        if (mHandler != null) {
            // arg1 carries the target position in milliseconds to the handler thread.
            Message msg = new Message();
            msg.what = MESSAGE.SEEK_TO;
            msg.arg1 = msec;

            mHandler.sendMessage(msg);
        }
    }

    /**
     * Loading callbacks are sent to the outer info listener as MEDIA_INFO_BUFFERING_START and
     * MEDIA_INFO_BUFFERING_END, with a null player and no code translation. Nothing is delivered
     * if setOnInfoListener was never called.
     */
    @Override
    public void onStartLoading() {
        if(mOutOnInfoListener != null)
            mOutOnInfoListener.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START,0);
    }

    @Override
    public void onEndLoading(Object o) {
        if(mOutOnInfoListener != null) {
            mOutOnInfoListener.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
    }

    private boolean mHasSetDataSource = false;
    private boolean mHasSetSurface = false;

    /**
     * 释放播放器
     */
    @Override
    public void release() {
        // Only mIsReleasing is checked, so release still goes ahead after stop.
        if (mIsReleasing) {
            Logger.d(TAG, "reset, is Releasing, do nothing!!");
            return;
        }

        mIsReleasing = true;
        release_count++;

        Logger.w(TAG, "release, release_count=" + release_count + ", setdata_count=" + setdata_count);

        // The base release is queued only when setDataSource succeeded; otherwise this method does
        // not call the base release.
        if (mHandler != null && mHasSetDataSource) {
            mHandler.sendEmptyMessage(MESSAGE.RELEASE);
        }

        try {
            if (mHandlerThread != null) {
                // From API 18, quitSafely lets messages already due, including the RELEASE just
                // posted, be handled before the looper stops; quit discards all pending messages.
                if (Build.VERSION.SDK_INT >= 18) {
                    mHandlerThread.quitSafely();
                    Logger.w(TAG, "release, mHandlerThread quitSafely");
                } else {
                    mHandlerThread.quit();
                    Logger.w(TAG, "release, mHandlerThread quit");
                }
            }
            // Only the thread reference is cleared; mHandler keeps pointing at the quit looper.
            mHandlerThread = null;
        } catch (Throwable e) {
            Logger.e(TAG, "release, mHandlerThread quit exp");
        }
    }

    /**
     * 重置，什么都不做
     */
    @Override
    public void reset() {
    }


    /**
     * 准备异步
     *
     * @throws IllegalStateException
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        // Only mIsStopping is checked here; the base prepareAsync is queued to the handler thread
        // like start.
        if (mIsStopping) {
            return;
        }
        Logger.w(TAG, "prepareAsync");

        mIsStopping = false;

        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE.PREPARE_ASYNC);
        }
    }


    /**
     * 是否正在播放
     *
     * @return
     */
    @Override
    public boolean isPlaying() throws IllegalStateException {
        long start = System.currentTimeMillis();

        // Read directly on the caller's thread, so a start or pause still waiting in the queue is
        // not reflected yet.
        boolean ret = super.isPlaying();
        long duration = System.currentTimeMillis() - start;

        if (duration > 15) {
            Logger.e(TAG, "isPlaying called, used " + duration + " ms");
        }

        return ret;
    }

    /**
     * 播放持续时间，单位毫秒
     *
     * @return
     */
    @Override
    public int getDuration() {
        // Any Throwable from the base getDuration yields 0 instead of propagating.
        int duration = 0;
        try {
            duration = super.getDuration();
        } catch (Throwable e) {
            duration = 0;
        }

        return duration;
    }

    /**
     * 视频宽度
     *
     * @return
     * @throws IllegalStateException
     */
    @Override
    public int getVideoWidth() throws IllegalStateException {
        // Returns the width cached by OnVideoSizeChangedWrapper, which stays 0 until a size
        // callback arrives.
        return mVideoWidth;
    }

    /**
     * 视频高度
     *
     * @return
     * @throws IllegalStateException
     */
    @Override
    public int getVideoHeight() throws IllegalStateException {
        return mVideoHeight;
    }

}
