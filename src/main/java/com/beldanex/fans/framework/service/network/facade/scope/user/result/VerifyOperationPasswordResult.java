/*
 * Result of verifyOperationPassword, returning a token of the kind
 * MobileSetOperationPasswordRequest expects.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class VerifyOperationPasswordResult extends MobileBaseResult implements Serializable {

    public String token;


}
