/*
 * Copies a ByteBuffer's unread bytes into a new heap buffer without moving the source.
 */
package com.alipay.xmedia.base.utils;

import java.nio.ByteBuffer;

public class BufferUtils {

    public static ByteBuffer clone(ByteBuffer buffer) {
        int position = buffer.position();
        int limit = buffer.limit();
        ByteBuffer clone = ByteBuffer.allocate(buffer.remaining());
        // Copying advances the source position to its limit, so the original position and limit
        // are restored below.
        clone.put(buffer);
        clone.flip();
        buffer.position(position);
        buffer.limit(limit);
        return clone;
    }
}
