/*
 * Serializable pair of two strings, decorationType and type.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip;

import java.io.Serializable;

public class MobileOrnamentTypeModel implements Serializable {

    public String decorationType;

    public String type;
}
