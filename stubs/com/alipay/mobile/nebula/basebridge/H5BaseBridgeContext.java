// Stand-in for the H5 container's base bridge context: carries the bridge of the page the call came from.
package com.alipay.mobile.nebula.basebridge;

import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5BridgeContext;

public abstract class H5BaseBridgeContext implements H5BridgeContext {

    public H5Bridge bridge;
}
