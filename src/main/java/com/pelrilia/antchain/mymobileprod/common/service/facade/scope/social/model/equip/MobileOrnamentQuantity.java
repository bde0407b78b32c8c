/*
 * Serializable record of an ornament type, its display name and a boxed count that may be null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip;

import java.io.Serializable;

public class MobileOrnamentQuantity implements Serializable {

    public String ornamentType;

    public String ornamentTypeName;

    public Integer ornamentQuantity;
}
