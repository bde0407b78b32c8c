package com.calbetra.agileplugin.entity;

/** The install steps of a plugin in the order they run; an install may stop after any of them. */
public enum InstallStep {
    INSTALL_NONE,
    INSTALL_PRE_INIT,
    INSTALL_APK,
    INSTALL_PACKAGE_INFO,
    INSTALL_LOADED_APK,
    INSTALL_SO,
    INSTALL_DEX,
    INSTALL_CONTEXT,
    INSTALL_APPLICATION,
    INSTALL_COMPLETE
}
