/*
 * Declares how a request builder turns request info into a network request.
 */
package com.alimm.xadsdk.request.builder;

import com.alimm.xadsdk.base.net.AdNetwork;

public interface IRequestBuilder extends IRequestConst {

    AdNetwork buildRequest(RequestInfo requestInfo, boolean https);
}
