// Stand-in for the H5 container's description of preset packages shipped in the app.
package com.alipay.mobile.nebula.appcenter;

import java.util.HashMap;
import java.util.Map;

public class H5PresetPkg {

    private Map<String, String> presetPackages = new HashMap<>();
    private String presetPath;

    public Map<String, String> getPresetPackages() {
        return presetPackages;
    }

    public void setPresetPackages(Map<String, String> presetPackages) {
        this.presetPackages = presetPackages;
    }

    public String getPresetPath() {
        return presetPath;
    }

    public void setPresetPath(String presetPath) {
        this.presetPath = presetPath;
    }
}
