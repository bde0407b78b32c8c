/*
 * Network state as the transport layer reports it: availability, type, WAP, permission, the last
 * link event and diagnosis, and listeners for changes.
 */
package com.alipay.mobile.common.transportext.api;

public interface APNetworkStatusService {
    void addNetworkChangedListener(APNetworkChangedListener listener);

    void removeNetworkChangedListener(APNetworkChangedListener listener);

    APNetworkDiagnoseResult getDiagnoseResult();

    int getNetType();

    APNetworkChangedEvent getNetworkEvent();

    String getNetworkRecord();

    boolean isNetworkAvailable();

    boolean isNetworkPermissionDenied();

    boolean isWap();
}
