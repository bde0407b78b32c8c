// Stand-in for the InsightAR service's stored event record, with its enabled switch.
package com.netease.insightar.core.loader.model.response;

public class StickerInfo extends StickerBase {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
