/*
 * An empty subclass: every field comes from the shared base result.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class SmsCodeResult extends MobileBaseResult implements Serializable {
}
