/*
 * Offers two kinds of service lookup. One is a single process-wide map keyed by interface class
 * name. The other is per business id and is delegated to ACGProtocolManager.
 */
package com.alibaba.cloudgame.service;

import java.util.HashMap;
import java.util.Set;

public class CloudGameService {
    private static final CloudGameService S_INSTANCE = new CloudGameService();
    private final HashMap<String, Object> mServices = new HashMap<>(12);

    /**
     * Returns whichever id the concurrent map's key iteration yields first, which is not
     * necessarily the earliest created, or an empty string when no manager exists yet.
     */
    public static String getFirstBizId() {
        Set<String> bizIds = ACGProtocolManager.getAllBizIds();
        if (bizIds != null && !bizIds.isEmpty()) {
            return bizIds.iterator().next();
        }
        return "";
    }

    /**
     * Returns null for a null class or an unregistered name; the cast is unchecked, so an object
     * of another type surfaces as a ClassCastException at the caller.
     */
    public static <T> T getService(Class<T> cls) {
        if (cls != null) {
            String name = cls.getName();
            if (S_INSTANCE.mServices.containsKey(name)) {
                synchronized (S_INSTANCE.mServices) {
                    return (T) S_INSTANCE.mServices.get(name);
                }
            }
        }
        return null;
    }

    public static <T> boolean registerService(Class<T> service, Object obj) {
        if (service != null) {
            synchronized (S_INSTANCE.mServices) {
                S_INSTANCE.mServices.put(service.getName(), obj);
                return true;
            }
        }
        return false;
    }

    public static <T> void unRegisterService(Class<T> service) {
        if (service != null) {
            String name = service.getName();
            if (S_INSTANCE.mServices.size() > 0) {
                if (S_INSTANCE.mServices.containsKey(name)) {
                    synchronized (S_INSTANCE.mServices) {
                        S_INSTANCE.mServices.remove(name);
                    }
                }
            }
        }
    }

    public static Set<String> getAllBizIds() {
        return ACGProtocolManager.getAllBizIds();
    }

    /**
     * The lookup itself creates the id's manager if it is missing, so after any call the id
     * appears in getAllBizIds.
     */
    public static <T> T getMultipInstanceService(String bizId, Class<T> cls) {
        return ACGProtocolManager.getInstance(bizId).getProtocol(cls);
    }

    /**
     * Always returns true, even for a null class where nothing is stored.
     */
    public static boolean registerMultipInstanceService(String bizId, Class service, Object obj) {
        ACGProtocolManager.getInstance(bizId).registerProtocol(service, obj);
        return true;
    }

    public static void unRegisterMultipInstanceService(String bizId, Class service) {
        ACGProtocolManager.getInstance(bizId).unRegisterProtocol(service);
    }
}
