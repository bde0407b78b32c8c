// Stand-in for the cloud-game SDK's input-box properties sent by the game.
package com.alibaba.cloudgame.service.model;

public class CGInputProperties {
    public String hint;
    public String text;
    public int aInputType;
}
