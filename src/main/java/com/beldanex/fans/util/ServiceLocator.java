package com.beldanex.fans.util;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.mpaas.mgs.adapter.api.MPRpc;

/**
 * Hands out the gateway facades (RPC proxies of the service interfaces) and runs one facade call
 * with its failure caught.
 */
public class ServiceLocator {

    private static final ServiceLocator sInstance = new ServiceLocator();

    /** A facade call: its result, or the error it threw. */
    public static class Result {
        public final MobileBaseResult data;
        public final Throwable error;

        Result(MobileBaseResult data, Throwable error) {
            this.data = data;
            this.error = error;
        }
    }

    public interface Supplier {
        MobileBaseResult run();
    }

    public static ServiceLocator getInstance() {
        return sInstance;
    }

    public <T> T getService(Class<T> serviceClass) {
        return MPRpc.getRpcProxy(serviceClass);
    }

    public <T> T getRpcProxy(Class<T> serviceClass) {
        return getService(serviceClass);
    }

    public static <T> T get(Class<T> serviceClass) {
        return sInstance.getService(serviceClass);
    }

    /** Runs the call on the calling thread; an exception becomes the result's error. */
    public static Result call(Supplier supplier) {
        try {
            return new Result(supplier.run(), null);
        } catch (Exception e) {
            return new Result(null, e);
        }
    }
}
