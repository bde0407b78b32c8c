// Stand-in for the InsightAR SDK's 3D scene message asking to open a link.
package com.netease.insightar.entity.message;

public class OpenUrl3dEventMessage extends Base3dEventMessage {
    private String openUrl;
    private String openJson;

    public OpenUrl3dEventMessage(int type, int id) {
        super(type, id);
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getOpenJson() {
        return openJson;
    }

    public void setOpenJson(String openJson) {
        this.openJson = openJson;
    }
}
