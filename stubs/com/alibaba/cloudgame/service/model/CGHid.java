// Stand-in for the cloud-game SDK's input device kinds.
package com.alibaba.cloudgame.service.model;

public enum CGHid {
    HID_TOUCH("touch"),
    HID_KEYBOARD("keyboard"),
    HID_MOUSE("mouse"),
    HID_GAMEPAD("gamepad");

    public final String desc;

    CGHid(String desc) {
        this.desc = desc;
    }
}
