package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

/**
 * The user facade's results share the base result's bizStatusCode and bizStatusMessage, so
 * NativeResult, RpcInvoker and FlowRequest take them as they take every other result.
 */
public class MobileBaseResult extends com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult implements Serializable {
}
