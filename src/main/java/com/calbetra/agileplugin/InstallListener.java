package com.calbetra.agileplugin;

import model.InstallResult;

/** The callback AgilePlugin.install reports to, when it ends or stops at the asked step. */
public interface InstallListener extends AgilePlugin.InstallCallback {
    void onInstallResult(InstallResult installResult);
}
