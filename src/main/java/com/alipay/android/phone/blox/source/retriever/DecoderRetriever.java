/*
 * Decodes the video track into the given SurfaceTexture, either directly or through a Surface
 * wrapping it, depending on needSyncFrame. init opens the file or asset, records the track's size
 * and rotation in a FrameInfo and seeks to mOffset. retrieveFrame maps each timestamp into the
 * looped range from mOffset to the end. It asks the stream to decode only when the previous
 * frame's span is over. A true result means a new frame was sent to the texture.
 */
package com.alipay.android.phone.blox.source.retriever;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.util.SparseArray;
import android.view.Surface;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.GlobalContext;
import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.mediaio.MediaInputStream;

public class DecoderRetriever extends Retriever {
    private static final String TAG = "Decoder_Retriever";
    private boolean mVaild = false;
    private Surface mSurface;
    private MediaInputStream mMediaInput;
    private MediaInfo mVideoInfo;
    private FrameInfo mFrameInfo = new FrameInfo();
    /**
     * Set to -1 so the very first request always reads, including one at time 0.
     */
    private long mNextFramePts = -1;
    private int mLoopTime = 0;

    @Override
    public void init(SurfaceTexture surfaceTexture, String videoPath, boolean needSyncFrame) {
        if (null == mMediaInput) {
            try {
                long timeCoast = System.currentTimeMillis();
                mMediaInput = new MediaInputStream();
                MediaInputStream.Options options = new MediaInputStream.Options();
                if (needSyncFrame) {
                    options.surfaceTexture = surfaceTexture;
                } else {
                    // The Surface is kept so release can free it.
                    options.surface = mSurface = new Surface(surfaceTexture);
                }

                options.type = 1;
                boolean ret = false;
                if (PathUtil.isAssertPath(videoPath)) {
                    AssetManager am = GlobalContext.getApplication().getAssets();
                    AssetFileDescriptor afd = am.openFd(videoPath);
                    ret = mMediaInput.open(afd, options);
                } else {
                    ret = mMediaInput.open(videoPath, options);
                }
                if (ret) {
                    SparseArray<MediaInfo> infoSparseArray = mMediaInput.getStreamInfo();
                    for (int i = 0; i < infoSparseArray.size(); i++) {
                        MediaInfo info = infoSparseArray.valueAt(i);
                        BloxLog.LogD(TAG, "index = " + i + " videoInfo = " + info);
                        // The first stream with the same type code as options.type is used. If
                        // none matches, mVaild stays false and retrieveFrame always returns false.
                        if (info.type == 1) {
                            mVideoInfo = info;
                            mFrameInfo.width = info.width;
                            mFrameInfo.height = info.height;
                            mFrameInfo.rotation = info.rotation;
                            mVaild = true;
                            break;
                        }
                    }
                }

                if (mVaild && mOffset > 0) {
                    BloxLog.LogD(TAG, "video seek to " + mOffset);
                    mMediaInput.seek(mOffset);
                }
                timeCoast = System.currentTimeMillis() - timeCoast;
                BloxLog.LogD(TAG, "init valid = " + mVaild + " timeCoast = " + timeCoast);
            } catch (Throwable e) {
                BloxLog.LogE(TAG, "init failed", e);
            }
        }
    }

    @Override
    public void release() {
        try {
            if (null != mMediaInput) {
                mMediaInput.close();
                mMediaInput = null;
            }
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "release failed", e);
        } finally {
            // Placed in finally so the Surface is released even if closing the stream throws.
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
        }
        BloxLog.LogD(TAG, "release end");
    }

    @Override
    public boolean retrieveFrame(long timeStamp) {
        if (!mVaild) {
            return false;
        }
        long timeCoast = System.currentTimeMillis();
        long duration = mVideoInfo.duration;
        long realduration = duration - mOffset;
        // If mOffset equals the duration, realduration is 0 and this long division throws
        // ArithmeticException to the caller.
        int loopTime = (int) (timeStamp / realduration);
        if (loopTime != mLoopTime) {
            mMediaInput.seek(mOffset);
            mLoopTime = loopTime;
            mNextFramePts = -1;
            BloxLog.LogD(TAG, "retrieveFrame, reset to offset,  loopTime = " + loopTime + " seekTime = " + (System
                .currentTimeMillis() - timeCoast));
        }
        // Example: duration 6000 and offset 1000 give realduration 5000. Timestamp 12000 is then
        // loop 2 and maps to 12000 % 5000 + 1000 = 3000.
        long realTime = timeStamp % realduration + mOffset;
        // The last decoded frame still covers this time, so no new frame is produced.
        if (realTime < mNextFramePts) {
            return false;
        }
        MediaBuffer buffer = mMediaInput.readNextFrame(realTime);
        BloxLog.LogD(TAG, "retrieveFrame timeStamp = " + timeStamp
            + " realtime = " + realTime
            + " bufferPts = " + buffer.pts
            + " bufferDur = " + buffer.duration
            + " duration = " + duration
            + " offset = " + mOffset
            + " flag = " + buffer.flags
            + " timeCoast = " + (System.currentTimeMillis() - timeCoast));
        // An end marker leaves mNextFramePts unchanged, so later calls in the same loop try to
        // read again.
        if (buffer.flags == -1) {
            return false;
        }
        mNextFramePts = buffer.pts + buffer.duration;
        return true;
    }

    @Override
    public FrameInfo getFrameInfo() {
        return mFrameInfo;
    }
}
