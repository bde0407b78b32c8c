// Stand-in for the InsightAR SDK's plain 3D scene message carrying one text.
package com.netease.insightar.entity.message;

public class Common3dEventMessage extends Base3dEventMessage {
    private String commonMessage;

    public Common3dEventMessage(int type, int id) {
        super(type, id);
    }

    public String getCommonMessage() {
        return commonMessage;
    }

    public void setCommonMessage(String commonMessage) {
        this.commonMessage = commonMessage;
    }
}
