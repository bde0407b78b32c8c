// Stand-in for the cloud-game SDK's named thread.
package com.alibaba.cloudgame.cgexecutor.threadpool;

public class CGThread extends Thread {
    public CGThread(Runnable target, String name) {
        super(target, name);
    }
}
