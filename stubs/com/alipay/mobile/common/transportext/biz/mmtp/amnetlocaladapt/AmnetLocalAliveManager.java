// Stand-in for the amnet long-link SDK's keep-alive switch: whether some user needs the link kept open.
package com.alipay.mobile.common.transportext.biz.mmtp.amnetlocaladapt;

public final class AmnetLocalAliveManager {
    private static final AmnetLocalAliveManager INSTANCE = new AmnetLocalAliveManager();
    private volatile boolean keepAlive;

    public static AmnetLocalAliveManager getInstance() {
        return INSTANCE;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }
}
