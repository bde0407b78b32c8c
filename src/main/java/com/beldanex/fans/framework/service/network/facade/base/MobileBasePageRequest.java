/*
 * Paged request that adds a nullable page number and page size to MobileBaseRequest.
 */
package com.beldanex.fans.framework.service.network.facade.base;

import java.io.Serializable;

public class MobileBasePageRequest extends MobileBaseRequest implements Serializable {
    public Integer  pageNum;
    public Integer  pageSize;
}
