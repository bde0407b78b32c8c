// Stand-in for the cloud-game SDK's executor switches that CGThreadContext sets.
package com.alibaba.cloudgame.cgexecutor.config;

public class ExecutorConfig {
    public static int sFake = 1;
    public static int sHandlerThreadFake = 1;
}
