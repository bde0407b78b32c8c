// Stand-in for the cloud-game SDK's session request: what prepare() needs to start a game.
package com.alibaba.cloudgame.model;

import java.util.Map;

public class CGGamePrepareObj {
    public String token;
    public String userId;
    public String gameSession;
    public String mixGameId;
    public Map<String, Object> extraParams;
    public long bitrate;
    public boolean bitrateSelfAdaption;
    public boolean autoReconnect;
}
