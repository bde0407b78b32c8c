// Stand-in for the multimedia GL helper GlUtil: the rotation matrix a frame is drawn with.
package com.alipay.multimedia.gles;

import android.opengl.Matrix;

public class GlUtil {
    public static float[] getRotateMatrix(int degree) {
        float[] m = new float[16];
        Matrix.setRotateM(m, 0, degree, 0f, 0f, 1f);
        return m;
    }
}
