/*
 * Sampling by rate in thousandths: 1000 (or more) always passes, 0 (or less) never does.
 */
package com.ant.mobile.aspect.runtime.util;

import java.util.Random;

public class SampleUtil {
    public static final int FULL = 1000;
    private static final Random sRandom = new Random();

    public static boolean check(int sample) {
        if (sample >= FULL) {
            return true;
        }
        if (sample <= 0) {
            return false;
        }
        return sRandom.nextInt(FULL) < sample;
    }
}
