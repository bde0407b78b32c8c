/*
 * Adds nothing beyond the shared base result; only the type name differs.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class SetOperationPasswordResult extends MobileBaseResult implements Serializable {
}
