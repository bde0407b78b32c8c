// Stand-in for libpag's PAGImage: images are decoded by the native renderer, which is unavailable
// here, so FromPath answers null.
package org.libpag;

public class PAGImage {
    public static PAGImage FromPath(String path) {
        return null;
    }

    public void setScaleMode(int scaleMode) {
    }
}
