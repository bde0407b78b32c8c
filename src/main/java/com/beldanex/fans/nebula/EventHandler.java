package com.beldanex.fans.nebula;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;

/**
 * Returning true stops the event; false lets it reach the next handler.
 */
public interface EventHandler {
    /**
     * @param h5Event
     * @param h5BridgeContext
     * @return true 拦截该事件, 不再继续往下传递
     */
    boolean handleEvent(H5Event h5Event, H5BridgeContext h5BridgeContext);
}
