/*
 * One page, with a page number and size, for a single decoration type.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.equip;

import java.io.Serializable;

public class MobileDecorationPageRequest implements Serializable {
    public String decorationType;
    public Integer pageNum;
    public Integer pageSize;
}
