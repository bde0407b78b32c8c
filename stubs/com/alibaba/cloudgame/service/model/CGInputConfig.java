// Stand-in for the cloud-game SDK's input message model.
package com.alibaba.cloudgame.service.model;

public class CGInputConfig {
    public enum ImeModeType {
        MSG_IME_CLIENT_INFO
    }

    public ImeModeType what;
    public int mKeyboardHeight;
}
