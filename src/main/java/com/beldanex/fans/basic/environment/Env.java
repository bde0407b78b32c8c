/*
 * Constants for choosing between two gateways: the storage file and key holding the switch flag,
 * and the labels recorded for the gateway in use. It also holds the gateway endpoints and the
 * switch-server bases selected by workspace.
 */
package com.beldanex.fans.basic.environment;

public interface Env {

    String COMMON_PATH = "/api/mpaas/switch";
    String DEFAULT_RPCGW = "https://mgw.mpaas.cn-hangzhou.aliyuncs.com/mgw.htm";

    interface Body{
        String KEY = "useNewMpaas";
    }
    interface SP {
        String NAME = "environment";
    }

    interface Cloud {
        String PRI = "pri";
        String PUB = "pub";
        String LAST = "last";
    }

    interface Config {
        String logGW = "https://mas-mpaas.sample.example";
        String mpaasapi = "https://mgs-mpaas.sample.example/mgw.htm";
        String rpcGW = "https://mgs-mpaas.sample.example/mgw.htm";
        String pushGW = "mps-mpaas.sample.example";
        int syncport = 8666;
        String syncserver = "mss-mpaas.sample.example";
        int pushPort = 8000;
    }


    /**
     * fetchConfig uses DEV for workspace "dev", PRE for "pre" and PROD otherwise, then appends
     * COMMON_PATH.
     */
    interface ServerUrl {
        String PROD = "https://mgw.sample.example";
        String PRE = "https://mgw-pre.sample.example";
        String DEV = "http://dev-gateway.example";
    }

}
