/*
 * Declares no fields; the shared base result supplies all of its state.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class SmsCodeWithoutLoginResult extends MobileBaseResult implements Serializable {
}
