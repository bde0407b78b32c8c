/*
 * Build-time constants: a release build with DEBUG off, version code 271, version name 2.7.1 and
 * protocol 1.0; the legacy package name equals the current one.
 */
package com.netease.insightar;

public final class InsightArBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.netease.insightar";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.netease.insightar";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 271;
    public static final String VERSION_NAME = "2.7.1";
    public static final String PROTOCOL_VERSION = "1.0";
}
