/*
 * Standalone paging request keyed by pageId, outside the MobileBaseRequest hierarchy.
 */
package com.beldanex.fans.framework.service.network.facade.base;

import java.io.Serializable;

public class PageRequest implements Serializable {
    public Integer pageId;
    public Integer pageSize;
}
