/*
 * Buffers media packets per track and hands them out in an order that keeps tracks close in time.
 * In non-force mode there is a single FIFO under key 0. In force mode a queue is created per
 * packet index as packets arrive, and the first index whose type equals the main type (1 when
 * video is present, else 2 for audio) becomes the main track. dequeue then lets other tracks catch
 * up to the main track's last pts. init must run first; queue and dequeue refuse work while mState
 * is 0 or less.
 */
package com.alipay.xmedia.impl;

import android.util.SparseArray;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaType;
import com.alipay.xmedia.common.biz.log.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AVSync {
    private static final String                 TAG     = "AVSync";

    private              boolean                mForce;
    private              int                    mMainType = 0;
    private              int                    mMainIndex = -1;
    private              int                    mState = 0;
    private              SparseArray<MediaBufferQueue> mQueues = new SparseArray<>();

    public static class MediaBufferQueue {
        private Queue<MediaBuffer> mQueue;
        private int                mType;
        /**
         * pts of the last packet polled from this queue, or -1 until one is polled or after clear.
         * dequeue compares these values, not the pts of queued packets.
         */
        private long               mPts = -1;

        private MediaBufferQueue(int type) {
            mQueue = new ConcurrentLinkedQueue<>();
            mType = type;
        }

        private boolean add(MediaBuffer buffer) {
            return mQueue.add(buffer);
        }

        private int type() {
            return mType;
        }

        private boolean isEmpty() {
            return mQueue.isEmpty();
        }

        private long pts() {
            return mPts;
        }

        private MediaBuffer poll() {
            MediaBuffer buffer;
            if ((buffer = mQueue.poll()) != null) {
                mPts = buffer.pts;
            }
            return buffer;
        }

        private void clear() {
            mPts = -1;
            mQueue.clear();
        }
    }

    public MediaBuffer dequeue(boolean end) {

        if (mState <= 0) {
            Logger.E(TAG, "dequeue failed, state:" + mState);
            return null;
        }

        if (!mForce) {
            return mQueues.get(mMainIndex).poll();
        }

        if (mQueues.size() <= 0) {
            return null;
        }

        if (mMainIndex < 0) {
            return null;
        }

        MediaBufferQueue mainQueue = mQueues.get(mMainIndex);
        // Until the main track has handed out a packet there is nothing to compare against, so it
        // goes first.
        if (mainQueue.pts() == -1) {
            return mainQueue.poll();
        }

        // search other track pts < main track pts
        for (int i = 0; i < mQueues.size(); i++) {
            MediaBufferQueue queue = mQueues.valueAt(i);
            if (queue.type() == mMainType) {
                continue;
            }
            if (queue.pts() < mainQueue.pts()) {
                MediaBuffer buffer = queue.poll();
                if (buffer != null) {
                    return buffer;
                }
                // Without end, an empty lagging track stalls all output so the main track cannot
                // overtake its next packet. At end it is passed over.
                if (!end) {
                    return null;
                }
            }
        }

        MediaBuffer buffer;
        if ((buffer = mainQueue.poll()) != null) {
            return buffer;
        }

        // At end, once the main queue is empty, the remaining tracks are drained in key order.
        if (end) {
            for (int i = 0; i < mQueues.size(); i++) {
                MediaBufferQueue queue = mQueues.valueAt(i);
                if (queue.type() == mMainType) {
                    continue;
                }
                buffer = queue.poll();
                if (buffer != null) {
                    return buffer;
                }
            }
        }

        return null;
    }

    public boolean init(int type, boolean force) {
        Logger.D(TAG, "init type:" + MediaType.getSimpleName(type) + "force:" + force);
        mForce = force;
        if (!force) {
            if (type <= 0) {
                Logger.E(TAG, "init failed, invalid type:" + type);
                mState = -1;
                return false;
            }
            mMainType = type;
            mMainIndex = 0;
            mQueues.put(mMainIndex, new MediaBufferQueue(type));
        } else {
            if (MediaType.hasVideo(type)) {
                mMainType = 1;
            } else if (MediaType.hasAudio(type)) {
                mMainType = 2;
            } else {
                Logger.E(TAG, "init failed, invalid type:" + type);
                mState = -1;
                return false;
            }
            mQueues.clear();
            mMainIndex = -1;
        }
        Logger.D(TAG, "init success");
        mState = 1;
        return true;
    }

    public boolean queue(MediaBuffer frame) {

        if (mState <= 0) {
            Logger.E(TAG, "queue failed, state:" + mState);
            return false;
        }

        if (!mForce) {
            return mQueues.get(mMainIndex).add(frame);
        }

        // Tracks are keyed by packet index and created on first sight, so packets arriving before
        // the main track appears are still kept.
        if (mQueues.indexOfKey(frame.index) < 0) {
            mQueues.put(frame.index, new MediaBufferQueue(frame.type));
            if (mMainIndex == -1 && frame.type == mMainType) {
                mMainIndex = frame.index;
            }
        }

        return mQueues.get(frame.index).add(frame);
    }

    public void release() {
        Logger.D(TAG, "release");

        // Queues are emptied and their pts reset, but they stay in mQueues.
        for (int i = 0; i < mQueues.size(); i++) {
            mQueues.valueAt(i).clear();
        }
        mForce = false;
        mMainType = 0;
        mMainIndex = -1;
        mState = 0;
    }

}
