/*
 * Keeps a separate registry of protocol implementations for each business id, so several sessions
 * can each hold their own implementation of the same interface. getInstance creates each id's
 * manager the first time it is asked for and stores it in a static map. The register, get and
 * unregister methods then work on objects keyed by interface class name, and getAllBizIds exposes
 * every id created so far.
 */
package com.alibaba.cloudgame.service;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.service.event.CGGameEventUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ACGProtocolManager {
    /**
     * Keys are Class.getName() values, so an object is found only through the exact class it was
     * registered under, not a subtype or supertype.
     */
    private final Map<String, Object> mProtocolMap = new ConcurrentHashMap<>(12);

    private ACGProtocolManager() {
    }

    private static final String TAG = "ACGProtocolManager";
    private static final Map<String, ACGProtocolManager>
            S_INTANCE_MAP_WITH_BIZ_ID =
            new ConcurrentHashMap<>(5);

    /**
     * An empty id only sends a monitor event with the caller's stack trace, filed under the
     * fallback id; a manager is still created or returned for it.
     */
    public static ACGProtocolManager getInstance(String bizId) {
        if (TextUtils.isEmpty(bizId)) {
            HashMap<String, Object> extraInfo = new HashMap<>(2);
            extraInfo.put("stackTraceString", Log.getStackTraceString(new Throwable()));
            CGGameEventUtil.reportMonitorEvent("10", "shedule", "bizIdError", "bizIdEmpty", extraInfo,
                    null, "bizId 为空", null,
                    CloudGameService.getFirstBizId());
            if (bizId == null) {
                bizId = "";
            }
        }
        ACGProtocolManager instance = null;
        if (S_INTANCE_MAP_WITH_BIZ_ID.containsKey(bizId)) {
            instance = S_INTANCE_MAP_WITH_BIZ_ID.get(bizId);
        } else {
            // The lock plus a second get under it ensure that two threads asking for the same new
            // id end up sharing one manager.
            synchronized (S_INTANCE_MAP_WITH_BIZ_ID) {
                instance = S_INTANCE_MAP_WITH_BIZ_ID.get(bizId);
                if (instance == null) {
                    instance = new ACGProtocolManager();
                    S_INTANCE_MAP_WITH_BIZ_ID.put(bizId, instance);
                }
            }

        }
        return instance;
    }

    public <T> T getProtocol(Class<T> cls) {
        if (cls != null) {
            String name = cls.getName();
            synchronized (mProtocolMap) {
                if (mProtocolMap.containsKey(name)) {
                    return (T) mProtocolMap.get(name);
                }
            }
        }
        return null;
    }

    /**
     * Registering again under the same class replaces the earlier object.
     */
    public <T> boolean registerProtocol(Class<T> service, Object obj) {
        if (service != null) {
            synchronized (mProtocolMap) {
                mProtocolMap.put(service.getName(), obj);
                return true;
            }
        }
        return false;
    }

    public <T> void unRegisterProtocol(Class<T> service) {
        if (service != null) {
            String name = service.getName();
            synchronized (mProtocolMap) {
                if (mProtocolMap.size() > 0) {
                    if (mProtocolMap.containsKey(name)) {
                        mProtocolMap.remove(name);
                    }
                }
            }
        }
    }


    /**
     * Returns the live key view, so ids added later show up in it.
     */
    public static Set<String> getAllBizIds() {
        return S_INTANCE_MAP_WITH_BIZ_ID.keySet();
    }
}
