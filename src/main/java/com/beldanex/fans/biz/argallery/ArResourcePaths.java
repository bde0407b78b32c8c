/*
 * The two keys the AR (insight) engine is set up with, in the order ArConfig takes them: the
 * app's AR key and secret, the same pair the application starts NEArInsight with.
 */
package com.beldanex.fans.biz.argallery;

public final class ArResourcePaths {
    private static final String AR_APP_KEY = "YOUR_AR_APP_KEY";
    private static final String AR_APP_SECRET = "YOUR_AR_APP_SECRET";

    private ArResourcePaths() {
    }

    public static String[] getResourcePaths() {
        return new String[]{AR_APP_KEY, AR_APP_SECRET};
    }
}
