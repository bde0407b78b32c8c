/*
 * One page, with a page number and size, for a single ornament type.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip;

import java.io.Serializable;

public class MobileOrnamentPageRequest implements Serializable {
    public String ornamentType;
    public Integer pageNum;
    public Integer pageSize;
}
