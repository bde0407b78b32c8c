// Stand-in for the cloud-game SDK's event listener: one call per game event (category is the
// handler id, type the level such as onError or onStateChange).
package com.alibaba.cloudgame.service.protocol;

public interface CGPaaSListener {
    void onGameEvent(String category, String code, String subCode, Object data, String type);
}
