/*
 * Empty Serializable base type for response DTOs; declares no fields.
 */
package com.beldanex.fans.framework.service.network.facade.base;

import java.io.Serializable;

public class BaseResponseDTO implements Serializable {
}
