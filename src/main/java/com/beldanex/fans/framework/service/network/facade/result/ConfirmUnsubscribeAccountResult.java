/*
 * Adds nothing to the shared base result; only its type differs.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class ConfirmUnsubscribeAccountResult extends MobileBaseResult implements Serializable {
}
