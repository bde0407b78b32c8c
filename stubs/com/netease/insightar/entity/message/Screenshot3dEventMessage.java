// Stand-in for the InsightAR SDK's 3D scene message carrying a screenshot.
package com.netease.insightar.entity.message;

import android.graphics.Bitmap;

public class Screenshot3dEventMessage extends Base3dEventMessage {
    private int type;
    private String identity;
    private Bitmap image;

    public Screenshot3dEventMessage(int type, int id) {
        super(type, id);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
