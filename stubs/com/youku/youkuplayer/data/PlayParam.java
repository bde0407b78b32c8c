// Stand-in for the Youku player SDK's play parameters: the video id to play.
package com.youku.youkuplayer.data;

public class PlayParam {
    private String vid;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVid() {
        return vid;
    }
}
