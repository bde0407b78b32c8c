package com.calbetra.agileplugin;

import model.InstallResult;

/** Hears how a plugin's install ended: done, failed, or stopped at the step that was asked for. */
public interface PluginInitListener {
    void onInitSuccess(InstallResult installResult);

    void onInitFailure(InstallResult installResult);

    void onInitSuspend(InstallResult installResult);
}
