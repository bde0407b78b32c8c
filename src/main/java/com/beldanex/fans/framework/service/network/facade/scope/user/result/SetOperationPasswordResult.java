/*
 * Result of setOperationPassword; it declares no fields of its own beyond MobileBaseResult's.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class SetOperationPasswordResult extends MobileBaseResult implements Serializable {



}
