/*
 * Resolves framework services in two ways. findService maps a MicroServiceType to an
 * implementation, building new storage, crypto and face services on every call while returning the
 * member and network singletons. getService and registerService share one static ConcurrentHashMap
 * keyed by interface class name. Registrations are therefore process-wide and shared by every
 * instance, and registering the same interface again replaces the earlier service.
 */
package com.beldanex.fans.framework;

import com.beldanex.fans.foundation.face.DefaultFaceService;
import com.beldanex.fans.foundation.member.DefaultMemberService;
import com.beldanex.fans.foundation.network.DefaultNetworkService;
import com.beldanex.fans.foundation.security.DefaultCryptoService;
import com.beldanex.fans.foundation.storage.DefaultStorageService;
import com.beldanex.fans.framework.service.MicroServiceType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultMicroContext implements MicroContext {
    /**
     * Static and created lazily on first use by getServiceImplements.
     */
    private static Map<String, Object> S_SERVICE_IMPL;

    private static Map<String, Object> getServiceImplements() {
        // Checked twice, with the lock around creation, so threads racing on first use create only
        // one map.
        if (S_SERVICE_IMPL == null) {
            synchronized (DefaultMicroContext.class) {
                if (S_SERVICE_IMPL == null) {
                    S_SERVICE_IMPL = new ConcurrentHashMap<>();
                }
            }
        }
        return S_SERVICE_IMPL;
    }

    @Override
    public Object findService(MicroServiceType serviceType) {
        Object service = null;
        // A type with no case here leaves service null, and null is returned.
        switch (serviceType) {
            case STORAGE:
                service = new DefaultStorageService();
                break;
            case MEMBER:
                service = DefaultMemberService.getInstance();
                break;
            case CRYPTO:
                service = new DefaultCryptoService();
                break;
            case FACE:
                service = new DefaultFaceService();
                break;
            case NETWORK:
                service = DefaultNetworkService.getInstance();
                break;
        }
        return service;
    }

    @Override
    public <T> T getService(Class<T> interfaceClass) {
        if (interfaceClass == null) {
            return null;
        }
        // Keyed by getName, so a lookup matches only the exact class object used at registration;
        // an implementing class or sub-interface does not match.
        Object service = getServiceImplements().get(interfaceClass.getName());

        if (service != null) {
            // Unchecked cast; it holds because registerService only stores a T under T's class
            // name.
            return (T) service;
        }

        return null;
    }

    @Override
    public <T> void registerService(Class<T> interfaceClass, T service) {
        // Null arguments are dropped silently; ConcurrentHashMap would reject a null value anyway.
        if (interfaceClass == null || service == null) {
            return ;
        }
        getServiceImplements().put(interfaceClass.getName(), service);
    }
}
