// Stand-in for the transport extension's DefaultAPNetworkStatusService: answers from Android's
// ConnectivityManager through NetworkUtils and tells registered listeners nothing (no link
// events are produced here).
package com.alipay.mobile.common.transportext.biz.shared;

import com.alipay.mobile.common.transport.utils.NetworkUtils;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;
import com.alipay.mobile.common.transportext.api.APNetworkChangedEvent;
import com.alipay.mobile.common.transportext.api.APNetworkChangedListener;
import com.alipay.mobile.common.transportext.api.APNetworkDiagnoseResult;
import com.alipay.mobile.common.transportext.api.APNetworkStatusService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers status queries afresh from NetworkUtils on the launcher agent's application context; the
 * diagnose record is just "netType=" plus the type code, and the permission-denied and WAP checks
 * always return false.
 */
public class DefaultAPNetworkStatusService implements APNetworkStatusService {
    private final List<APNetworkChangedListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addNetworkChangedListener(APNetworkChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeNetworkChangedListener(APNetworkChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public APNetworkDiagnoseResult getDiagnoseResult() {
        APNetworkDiagnoseResult result = new APNetworkDiagnoseResult();
        result.networkAvailable = isNetworkAvailable();
        result.record = getNetworkRecord();
        return result;
    }

    @Override
    public int getNetType() {
        return NetworkUtils.getNetworkType(TransportEnvUtil.getContext());
    }

    @Override
    public APNetworkChangedEvent getNetworkEvent() {
        return new APNetworkChangedEvent(isNetworkAvailable());
    }

    @Override
    public String getNetworkRecord() {
        return "netType=" + getNetType();
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(TransportEnvUtil.getContext());
    }

    @Override
    public boolean isNetworkPermissionDenied() {
        return false;
    }

    @Override
    public boolean isWap() {
        return false;
    }
}
