/*
 * Mutable record of one plugin install. The step moves forward through setInstallStep, and setting
 * INSTALL_PRE_INIT clears any earlier error so a new run starts with none. isSuccess needs no
 * error and the INSTALL_COMPLETE step, while isFailure looks only at the error fields. A result
 * can therefore be neither while the install is still under way.
 */
package model;

import com.calbetra.agileplugin.entity.InstallStep;

/** How far one plugin's install came, and the error that stopped it (code 0 and no error: none). */
public class InstallResult {
    private final String pluginName;
    private InstallStep installStep = InstallStep.INSTALL_NONE;
    private int errorCode;
    private Throwable error;

    public InstallResult(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public InstallStep getInstallStep() {
        return installStep;
    }

    public void setInstallStep(InstallStep installStep) {
        this.installStep = installStep;
        if (installStep == InstallStep.INSTALL_PRE_INIT) {
            errorCode = 0;
            error = null;
        }
    }

    public void setError(int errorCode, Throwable error) {
        this.errorCode = errorCode;
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null && errorCode == 0 && installStep == InstallStep.INSTALL_COMPLETE;
    }

    public boolean isFailure() {
        return error != null || errorCode != 0;
    }

    /**
     * Rewinds only the step; a recorded error stays until INSTALL_PRE_INIT is set again.
     */
    public void reset() {
        installStep = InstallStep.INSTALL_NONE;
    }

    @Override
    public String toString() {
        return "InstallResult{plugin=" + pluginName + ", step=" + installStep + ", errorCode=" + errorCode
            + ", error=" + error + "}";
    }
}
