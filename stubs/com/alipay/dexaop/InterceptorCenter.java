// Stand-in for DexAOP's InterceptorCenter; its class name marks the frames that
// processInvokeManual leaves out of a chain's stack.
package com.alipay.dexaop;

public class InterceptorCenter {
}
