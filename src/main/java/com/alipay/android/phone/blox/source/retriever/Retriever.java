/*
 * Abstract contract for surface-backed frame sources: init binds a SurfaceTexture and a media
 * path, retrieveFrame advances output, getFrameInfo reports frame size and release frees
 * resources.
 */
package com.alipay.android.phone.blox.source.retriever;

import android.graphics.SurfaceTexture;

/**
 * Player and Decoder with suface should implement this protocol
 */
public abstract class Retriever {
    protected int mOffset = 0;
    protected int mDuration = 0;

    /**
     * Stores both values as given, without checks, for subclasses to read.
     */
    public void setRange(int offset, int duration) {
        mOffset = offset;
        mDuration = duration;
    }

    public abstract void init(SurfaceTexture surfaceTexture, String path, boolean isFromSource);

    public abstract void release();

    public abstract boolean retrieveFrame(long callingID);

    public abstract FrameInfo getFrameInfo();

}
