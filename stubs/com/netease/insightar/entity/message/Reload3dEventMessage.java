// Stand-in for the InsightAR SDK's 3D scene message asking to reload another event.
package com.netease.insightar.entity.message;

public class Reload3dEventMessage extends Base3dEventMessage {
    private String pid;
    private String errorMessage;
    private boolean lbsRequired;

    public Reload3dEventMessage(int type, int id) {
        super(type, id);
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLbsRequired(boolean lbsRequired) {
        this.lbsRequired = lbsRequired;
    }
}
