/*
 * Result of logout; it adds nothing, leaving only the fields of MobileBaseResult.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class LogoutResult extends MobileBaseResult implements Serializable {



}
