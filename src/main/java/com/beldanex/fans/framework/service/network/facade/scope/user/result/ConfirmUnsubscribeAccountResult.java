/*
 * Result of confirmUnsubscribeAccount; it adds no fields, so callers read only MobileBaseResult's.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class ConfirmUnsubscribeAccountResult extends MobileBaseResult implements Serializable {

}
