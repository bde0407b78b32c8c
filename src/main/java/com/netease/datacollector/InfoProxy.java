package com.netease.datacollector;

/** Supplies the host's own device id for the upload header. */
public interface InfoProxy {
    String getCustomDeviceId();
}
