/*
 * Installs or clears an HTTP client on the location SDK's UmidtokenInfo through reflection,
 * depending on whether AMapTransfer asks for proxied requests. Both paths end in
 * invokeSetHttpClient, which calls the static setter with a client or with null.
 */
package com.alipay.mobilelbs.biz.core.wrapper;

import com.alipay.mobile.common.lbs.amapservice.AMapTransfer;
import com.alipay.mobilelbs.biz.core.util.ReflectUtils;
import com.amap.api.location.UmidtokenInfo;

import java.lang.reflect.Method;

class CanHttpProxy implements IHttpClientHandler {
    
    @Override
    public void setHttpClient() {
    	if (!AMapTransfer.isRequestWithProxy()) {
    		removeHttpClient();
    		return;
    	}
    	final Method getHttpClient = ReflectUtils.getMethod(UmidtokenInfo.class, "getHttpClient");
    	// The static getter is called with a null target, and a client is installed only when none
    	// is set, so an existing one is kept.
    	if (ReflectUtils.invoke(null, getHttpClient) == null) {
    		invokeSetHttpClient(AMapTransfer.getHttpClient());
    	}
    }
    
    private void invokeSetHttpClient(Object httpClient) {
    	try {
			// The parameter type is loaded by name. If it is absent, the trace is printed and
			// nothing is set.
			final Method setHttpClient = ReflectUtils.getMethod(UmidtokenInfo.class, "setHttpClient", Class.forName("com.amap.api.location.IHttpClient"));
			ReflectUtils.invoke(null, setHttpClient, httpClient);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void removeHttpClient() {
        invokeSetHttpClient(null);
    }

}
