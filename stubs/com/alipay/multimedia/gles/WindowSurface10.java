// Stand-in for the multimedia GL helper WindowSurface10 (GL engine not rebuilt): a window surface
// that shows nothing.
package com.alipay.multimedia.gles;

public class WindowSurface10 {
    public void makeCurrent() {
    }

    public boolean swapBuffers() {
        return false;
    }

    public void release() {
    }
}
