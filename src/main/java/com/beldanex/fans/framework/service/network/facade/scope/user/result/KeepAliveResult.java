/*
 * Result of keepAlive; it adds no fields, so only MobileBaseResult's status is read.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class KeepAliveResult extends MobileBaseResult implements Serializable {



}
