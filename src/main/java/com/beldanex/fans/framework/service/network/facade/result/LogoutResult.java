/*
 * Declares no members of its own beyond the shared base result.
 */
package com.beldanex.fans.framework.service.network.facade.result;

import java.io.Serializable;

public class LogoutResult extends MobileBaseResult implements Serializable {
}
