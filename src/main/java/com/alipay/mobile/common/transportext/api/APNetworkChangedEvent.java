/*
 * Holds one network change notification as plain values. It carries either the deprecated
 * availability flag, or link action, state and scene codes plus an optional failure count or wifi
 * id. Link fields are set only by the constructors and read through getters. networkAvailable
 * stays public and mutable.
 */
package com.alipay.mobile.common.transportext.api;

public class APNetworkChangedEvent {
    public boolean networkAvailable;
    
    private int linkAction;
    private int linkState;
    private int linkScene;
    private int linkFailCount;
    private String wifiId;
    
    /**
     * Sets only networkAvailable; the link codes stay 0 and wifiId stays null.
     */
    @Deprecated
    public APNetworkChangedEvent(boolean networkAvailable){
        super();
        this.networkAvailable =  networkAvailable;
        this.linkFailCount = 0;
    }
    
    public APNetworkChangedEvent(int linkAction, int linkState, int linkScene){
        super();
        this.linkAction = linkAction;
        this.linkState = linkState;
        this.linkScene = linkScene;
        this.linkFailCount = 0;
    }
    public APNetworkChangedEvent(int linkAction, int linkState, int linkScene, int linkFailCount){
        super();
        this.linkAction = linkAction;
        this.linkState = linkState;
        this.linkScene = linkScene;
        this.linkFailCount = linkFailCount;
    }
    /**
     * The failure count is fixed at 0 in this constructor.
     */
    public APNetworkChangedEvent(int linkAction, int linkState, int linkScene, String wifiId){
        super();
        this.linkAction = linkAction;
        this.linkState = linkState;
        this.linkScene = linkScene;
        this.wifiId = wifiId;
        this.linkFailCount = 0;
    }

    public int getLinkAction() {
        return linkAction;
    }

    /**
     * Non-zero only when the four-int constructor was used.
     */
    public int getLinkFaildCount() {
        return linkFailCount;
    }

    public int getLinkScene() {
        return linkScene;
    }

    public int getLinkState() {
        return linkState;
    }

    public String getWifiId() {
        return wifiId;
    }
}
