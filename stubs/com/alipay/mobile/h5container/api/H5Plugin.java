// Stand-in for the H5 container's plugin contract: subscribes actions, intercepts and handles page calls.
package com.alipay.mobile.h5container.api;

public interface H5Plugin {

    void onPrepare(H5EventFilter filter);

    boolean interceptEvent(H5Event event, H5BridgeContext context);

    boolean handleEvent(H5Event event, H5BridgeContext context);

    void onRelease();
}
