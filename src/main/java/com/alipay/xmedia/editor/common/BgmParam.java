/*
 * Fluent holder for background audio settings: source path, an optional cut section, a play
 * duration, and loop and debug flags. It is built by create() followed by chained setters, each of
 * which returns the same instance.
 */
package com.alipay.xmedia.editor.common;

public class BgmParam {
    private String filePath;
    private Section cutSection = null;
    private long    playDuration;
    private boolean debug      = false;
    private boolean loop       = false;

    /**
     * Private, so instances come only from create().
     */
    private BgmParam() {}

    public static BgmParam create() {
        return new BgmParam();
    }

    public String bgmPath() {return filePath;}

    public Section cutSection() {return cutSection;}

    public boolean isDebug() {return debug;}

    public boolean isLoop() {return loop;}

    /**
     * True only after setCutSectionUs has run; no method clears the section again.
     */
    public boolean needCut() {return cutSection != null;}

    public BgmParam needDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public long playDuration() {return playDuration;}

    /**
     * Both times are in microseconds and are passed to Section as given; this method does not
     * check their order.
     */
    public BgmParam setCutSectionUs(long startTimeUs, long endTimeUs) {
        cutSection = new Section(startTimeUs, endTimeUs);
        return this;
    }

    public BgmParam setDataSource(String path) {
        filePath = path;
        return this;
    }

    public BgmParam setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    /**
     * Stays 0 until this setter is called.
     */
    public BgmParam setPlayDurationUs(long playDuration) {
        this.playDuration = playDuration;
        return this;
    }

    @Override public String toString() {
        final StringBuffer sb = new StringBuffer("BgmParam{");
        sb.append("filePath='").append(filePath).append('\'');
        sb.append(", cutSection=").append(cutSection);
        sb.append(", playDuration=").append(playDuration);
        sb.append(", debug=").append(debug);
        sb.append(", loop=").append(loop);
        sb.append('}');
        return sb.toString();
    }
}
