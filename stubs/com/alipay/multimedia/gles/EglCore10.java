// Stand-in for the multimedia GL helper EglCore10 (GL engine not rebuilt): an EGL context holder
// with no context, so nothing is drawn.
package com.alipay.multimedia.gles;

import javax.microedition.khronos.opengles.GL10;

public class EglCore10 {
    public GL10 getGl10() {
        return null;
    }

    public void makeNothingCurrent() {
    }

    public void release() {
    }
}
