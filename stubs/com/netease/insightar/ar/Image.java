// Stand-in for the InsightAR engine's camera frame: its pixel bytes.
package com.netease.insightar.ar;

import java.nio.ByteBuffer;

public class Image {
    public ByteBuffer buffer;

    public Image(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void close() {
        buffer = null;
    }
}
