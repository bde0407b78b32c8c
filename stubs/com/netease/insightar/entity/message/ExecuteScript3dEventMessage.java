// Stand-in for the InsightAR SDK's 3D scene message carrying a script call (name, JSON, identity).
package com.netease.insightar.entity.message;

public class ExecuteScript3dEventMessage extends Base3dEventMessage {
    private String scriptName;
    private String scriptDesc;
    private String identity;

    public ExecuteScript3dEventMessage(int type, int id) {
        super(type, id);
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    public String getScriptDesc() {
        return scriptDesc;
    }

    public void setScriptDesc(String scriptDesc) {
        this.scriptDesc = scriptDesc;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
