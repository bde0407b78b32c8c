/*
 * Adds no fields; only the type distinguishes it from the base result.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class KeepAliveResult extends MobileBaseResult implements Serializable {
}
