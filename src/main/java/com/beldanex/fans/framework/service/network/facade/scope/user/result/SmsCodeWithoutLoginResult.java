/*
 * Result of requestSmsCodeWithoutLogin; like SmsCodeResult, it adds no fields to MobileBaseResult.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class SmsCodeWithoutLoginResult extends MobileBaseResult implements Serializable {



}
