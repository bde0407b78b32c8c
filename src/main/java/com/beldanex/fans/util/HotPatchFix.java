/*
 * Declares a static logger method with an empty body, so calling it has no effect.
 */
package com.beldanex.fans.util;

public class HotPatchFix {
    public static void logger(){

    }
}
