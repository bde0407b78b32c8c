/*
 * One recognition result: a label and value, a confidence and a position array, with a debug
 * toString.
 */
package com.alipay.android.phone.blox.data.nn;

import com.alipay.android.phone.blox.framework.InvokeByNative;

import java.util.Arrays;

public class NNResult {
    public boolean kvPair;
    public String label;
    public String value;
    public float conf;
    public float[] pos;

    /**
     * Leaves every field at its default: false, null strings, 0 confidence and a null pos.
     */
    public NNResult() {

    }

    @InvokeByNative
    public NNResult(boolean kvPair, String label, String value, float conf, float[] pos) {
        // pos is stored by reference, not copied.
        this.kvPair = kvPair;
        this.label = label;
        this.value = value;
        this.conf = conf;
        this.pos = pos;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null pos as "null", so toString never fails on an unset
        // position.
        return "NNResult{"
                + "kvPair=" + kvPair
                + ", label='" + label + '\''
                + ", value='" + value + '\''
                + ", conf=" + conf
                + ", pos=" + Arrays.toString(pos)
                + '}';
    }
}
