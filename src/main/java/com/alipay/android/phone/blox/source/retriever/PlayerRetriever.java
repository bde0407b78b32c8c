/*
 * Plays a video file or asset with MediaPlayer onto a Surface built from the caller's
 * SurfaceTexture, so decoded frames land in that texture. init creates and synchronously prepares
 * a looping player. The first retrieveFrame after a successful init starts playback, and later
 * calls change nothing. The prepared callback writes the video size into the single FrameInfo that
 * getFrameInfo returns, and release frees the player and then the surface.
 */
package com.alipay.android.phone.blox.source.retriever;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.GlobalContext;

/**
 * Movie 渲染抽取帧器 on mediaplayer
 */
public class PlayerRetriever extends Retriever {
    private static final String TAG = "Player_Retriever";
    private MediaPlayer mMediaPlayer;
    private FrameInfo mFrameInfo;
    private Surface mSurface;
    /**
     * Set only after setDataSource and prepare both succeed; while it is false, playback is never
     * started.
     */
    private boolean mVaild = false;
    private boolean mStarted = false;

    public PlayerRetriever() {
        mFrameInfo = new FrameInfo();
    }

    /**
     * Returns true only on the call that actually starts playback; later calls, calls before a
     * successful init and a failed start all return false.
     */
    private boolean startPlayerIfNecessary() {
        try {
            // player started here
            if (!mStarted && mVaild) {
                mMediaPlayer.start();
                mStarted = true;
                return true;
            }
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "startPlayer failed", e);
        }
        return false;
    }

    @Override
    public void init(SurfaceTexture surfaceTexture, String path, boolean isFromSource) {
        if (mMediaPlayer == null) {
            try {
                mMediaPlayer = new MediaPlayer();
                // texture -> surface -> mmediaplayer
                mSurface = new Surface(surfaceTexture);
                mMediaPlayer.setSurface(mSurface);
                mMediaPlayer.setLooping(true);

                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mFrameInfo.width = mp.getVideoWidth();
                        mFrameInfo.height = mp.getVideoHeight();
                        BloxLog.LogD(TAG, "onPrepared w = " + mFrameInfo.width + " h = " + mFrameInfo.height);
                    }
                });

                // An asset inside the APK has no file path, so it is opened through the
                // AssetManager and passed as a descriptor with its offset and length.
                if (PathUtil.isAssertPath(path)) {
                    AssetFileDescriptor afd =
                            GlobalContext.getApplication().getAssets().openFd(path);
                    try {
                        mMediaPlayer.setDataSource(
                                afd.getFileDescriptor(),
                                afd.getStartOffset(),
                                afd.getLength());
                    } finally {
                        afd.close();
                    }
                } else {
                    mMediaPlayer.setDataSource(path);
                }

                // set the params to detected the video width and height when prepared
                mMediaPlayer.prepare();

                // Any exception above skips this line, so a failed init leaves the retriever inert
                // rather than throwing to the caller.
                mVaild = true;
            } catch (Throwable e) {
                BloxLog.LogE(TAG, "init failed", e);
            }
        }
    }

    @Override
    public void release() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "release failed", e);
        } finally {
            // Runs in finally so the surface is freed even when resetting or releasing the player
            // throws.
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            mStarted = false;
            mVaild = false;
        }
    }

    @Override
    public FrameInfo getFrameInfo() {
        return mFrameInfo;
    }

    /**
     * The time argument is not used; the result is whatever startPlayerIfNecessary returns, so it
     * is true only on the call that starts playback.
     */
    @Override
    public boolean retrieveFrame(long timeUs) {
        if (startPlayerIfNecessary()) {
            return true;
        }

        return false;
    }
}
