// Stand-in for the InsightAR SDK's device description sent with the support check.
package com.netease.insightar.core.loader.model.request;

public class DeviceInfo2 {
    private final String brand;
    private final String device;
    private final String model;
    private final String release;
    private final String display;

    public DeviceInfo2(String brand, String device, String model, String release, String display) {
        this.brand = brand;
        this.device = device;
        this.model = model;
        this.release = release;
        this.display = display;
    }

    @Override
    public String toString() {
        return "DeviceInfo{brand=" + brand + ", device=" + device + ", model=" + model
                + ", release=" + release + ", display=" + display + "}";
    }

    public org.json.JSONObject toJson() throws org.json.JSONException {
        return new org.json.JSONObject().put("brand", brand).put("device", device).put("model", model)
                .put("release", release).put("display", display);
    }
}
