/*
 * Service locator contract: look up by MicroServiceType, or register and fetch by interface class.
 */
package com.beldanex.fans.framework;

import com.beldanex.fans.framework.service.MicroServiceType;

public interface MicroContext {

    Object findService(MicroServiceType serviceType);

    <T> T getService(Class<T> interfaceClass);

    <T> void registerService(Class<T> interfaceClass, T service);
}
