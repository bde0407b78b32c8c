// Stand-in for the Blox SDK's BloxCameraEvent: a camera event (name, code, payload) that the
// camera source sends out of the graph.
package com.alipay.android.phone.blox.data.wrapper;

public class BloxCameraEvent {
    public String event;
    public int code;
    public Object data;

    public BloxCameraEvent(String event, int code, Object data) {
        this.event = event;
        this.code = code;
        this.data = data;
    }

    @Override
    public String toString() {
        return "BloxCameraEvent{" + event + ", code=" + code + ", data=" + data + "}";
    }
}
