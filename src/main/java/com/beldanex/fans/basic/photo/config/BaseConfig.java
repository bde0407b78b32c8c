/*
 * Records a config's last refresh time and reports it stale after thirty minutes.
 */
package com.beldanex.fans.basic.photo.config;

public class BaseConfig {
    private static final long UPDATE_INTERVAL = 1000 * 60 * 30;
    private long lastUpdateTime = 0;

    public boolean needUpdate(){
        // abs also marks it stale if the clock jumps back.
        return Math.abs(System.currentTimeMillis() - lastUpdateTime) > UPDATE_INTERVAL;
    }

    protected void updateTime(){
        lastUpdateTime = System.currentTimeMillis();
    }

    public void setNeedUpdate(){
        lastUpdateTime = 0;
    }
}
