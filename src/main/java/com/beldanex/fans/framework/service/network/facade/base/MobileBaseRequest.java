/*
 * Empty Serializable root for mobile request objects; carries no fields.
 */
package com.beldanex.fans.framework.service.network.facade.base;

import java.io.Serializable;

public class MobileBaseRequest implements Serializable {
}
