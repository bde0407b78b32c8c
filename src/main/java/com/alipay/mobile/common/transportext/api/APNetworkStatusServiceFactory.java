/*
 * Hands out one process-wide APNetworkStatusService, creating DefaultAPNetworkStatusService on the
 * first request and caching it. Lookup uses double-checked locking on the class object. If
 * creation throws, a no-op EmptyAPNetworkStatusService is returned instead. defaultService then
 * stays null, so the next call tries creation again.
 */
package com.alipay.mobile.common.transportext.api;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.common.transportext.biz.shared.DefaultAPNetworkStatusService;

public class APNetworkStatusServiceFactory {

    private static volatile APNetworkStatusService defaultService = null;
    private static APNetworkStatusService emptyService = null;

    /**
     * Fallback that reports the network as always available, type 0 and permission never denied,
     * and ignores listeners. getNetworkEvent builds a fresh event each call with action 1, state
     * 0, scene -1 and failure count 0.
     */
    public static class EmptyAPNetworkStatusService implements APNetworkStatusService {

        @Override
        public void addNetworkChangedListener(APNetworkChangedListener listener) {
        }

        @Override
        public APNetworkDiagnoseResult getDiagnoseResult() {
            return null;
        }

        @Override
        public int getNetType() {
            return 0;
        }

        @Override
        public APNetworkChangedEvent getNetworkEvent() {
            return new APNetworkChangedEvent(1, 0, -1, 0);
        }

        @Override
        public String getNetworkRecord() {
            return null;
        }

        @Override
        public boolean isNetworkAvailable() {
            return true;
        }

        @Override
        public boolean isNetworkPermissionDenied() {
            return false;
        }

        @Override
        public boolean isWap() {
            return false;
        }

        @Override
        public void removeNetworkChangedListener(APNetworkChangedListener listener) {
        }

    }

    /**
     * Reached only from inside the synchronized block in getAPNetworkStatusService, which keeps
     * this unsynchronized check from creating two instances.
     */
    private static final APNetworkStatusService getEmptyService() {
        if (emptyService != null) {
            return emptyService;
        }
        APNetworkStatusService s = new EmptyAPNetworkStatusService();
        emptyService = s;
        return emptyService;
    }

    public static final APNetworkStatusService getAPNetworkStatusService() {
        if (defaultService != null) {
            return defaultService;
        }
        synchronized (APNetworkStatusServiceFactory.class) {
            if (defaultService != null) {
                return defaultService;
            }

            try {
                // Reflective creation needs an accessible no-argument constructor; any Throwable
                // it raises, including one from the constructor, is caught below.
                APNetworkStatusService s = DefaultAPNetworkStatusService.class.newInstance();
                defaultService = s;
                return defaultService;
            } catch (Throwable t) {
                LogCatUtil.warn("APNetworkStatusServiceFactory", "[getAPNetworkStatusService] Fail to create DefaultAPNetworkStatusService."
                        + "  exception = " + t.toString(), t);
            }
            // fall back to a no-op service when the default one cannot be created
            return getEmptyService();
        }
    }

}
