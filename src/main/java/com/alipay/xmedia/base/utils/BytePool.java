/*
 * Stores bytes in a fixed-size ring with a read position, a write position and a byte count,
 * guarded by the object's lock. put appends whole arrays and refuses them when space runs short
 * rather than overwriting unread data. pop removes bytes in FIFO order, wrapping past the array
 * end as needed.
 */
package com.alipay.xmedia.base.utils;

/**
 * 环形缓冲区(不会覆盖未读出的数据）
 */
public class BytePool {

    private static final int DEFAULT_SIZE = 50 * 1024;
    private int    mStartPos = 0;
    private int    mEndPos   = 0;
    private int    mSize     = 0;
    private byte[] mBytes;

    private BytePool(int size) {
        mBytes = new byte[size];
    }

    public static BytePool create() {
        return create(DEFAULT_SIZE);
    }

    public static BytePool create(int size) {
        return new BytePool(size);
    }

    public void destroy() {
        mStartPos = mEndPos = mSize = 0;
        mBytes = null;
    }

    public synchronized boolean isEmpty() {
        return mSize == 0;
    }

    /**
     * Returns null when empty. Asking for at least mSize bytes drains everything and resets both
     * positions to 0; otherwise exactly size bytes are taken. For example, with capacity 10, start
     * 8, end 3 and 5 bytes stored, pop(4) copies bytes 8–9 then 0–1, leaving start at 2 and 1 byte
     * stored.
     */
    public synchronized byte[] pop(int size) {
        if (mEndPos == mStartPos) {
            return null;
        }
        byte[] byteArray = null;
        if (mSize <= size) {
            byteArray = new byte[mSize];
            if (mEndPos > mStartPos) {
                System.arraycopy(mBytes, mStartPos, byteArray, 0, mSize);
            } else {
                System.arraycopy(mBytes, mStartPos, byteArray, 0, mBytes.length - mStartPos);
                System.arraycopy(mBytes, 0, byteArray, mBytes.length - mStartPos, mEndPos);
            }
            mStartPos = mEndPos = mSize = 0;
        } else {
            byteArray = new byte[size];
            if (mEndPos <= mStartPos && (mBytes.length - mStartPos < size)) {
                System.arraycopy(mBytes, mStartPos, byteArray, 0, mBytes.length - mStartPos);
                System.arraycopy(mBytes, 0, byteArray, mBytes.length - mStartPos, mStartPos + size - mBytes.length);
                mStartPos = mStartPos + size - mBytes.length;
            } else {
                System.arraycopy(mBytes, mStartPos, byteArray, 0, size);
                mStartPos += size;
            }
            mSize -= size;
        }
        return byteArray;
    }

    /**
     * 写入数据
     * @return 空间不足时返回 false
     */
    public synchronized boolean put(byte[] bytes) throws IllegalArgumentException {
        if (bytes == null || bytes.length <= 0) {
            throw new IllegalArgumentException("invalid data");
        }
        // Rejects data that would fill the array exactly, keeping one byte free so that equal
        // start and end positions can only mean the ring is empty.
        if (mSize + bytes.length >= mBytes.length) {
            return false;
        }
        if (mEndPos + bytes.length < mBytes.length) {
            System.arraycopy(bytes, 0, mBytes, mEndPos, bytes.length);
            mEndPos += bytes.length;
            mSize += bytes.length;
        } else {
            // Wrapping write: with capacity 10, end 8 and 3 incoming bytes, two land at 8–9 and
            // one at 0, leaving end at 1.
            int frontSpaceSize = mBytes.length - mEndPos;//前半段空间大小
            System.arraycopy(bytes, 0, mBytes, mEndPos, frontSpaceSize);
            mEndPos = 0;
            System.arraycopy(bytes, frontSpaceSize, mBytes, 0, bytes.length - frontSpaceSize);//后半段空间大小
            mEndPos += bytes.length - frontSpaceSize;
            mSize += bytes.length;
        }
        return true;
    }

    public synchronized int size()
    {
        return mSize;
    }
}
