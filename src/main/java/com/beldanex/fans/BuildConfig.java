package com.beldanex.fans;

/**
 * Build settings of the app, as the build generates them.
 */
public final class BuildConfig {
    /**
     * The offline H5 packages shipped in assets, each "<appId>-<version>.amr"; this build ships
     * none.
     */
    public static final String[] H5_PACKAGE_NAME = new String[0];
}
