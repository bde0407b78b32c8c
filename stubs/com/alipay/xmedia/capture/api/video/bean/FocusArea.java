// Stand-in for the xmedia capture SDK's FocusArea: focus and metering areas for a tap focus.
package com.alipay.xmedia.capture.api.video.bean;

import android.hardware.Camera;

import java.util.List;

public class FocusArea {
    public List<Camera.Area> focusAreas;
    public List<Camera.Area> meteringAreas;

    public static FocusArea create(List<Camera.Area> focusAreas, List<Camera.Area> meteringAreas) {
        FocusArea area = new FocusArea();
        area.focusAreas = focusAreas;
        area.meteringAreas = meteringAreas;
        return area;
    }
}
