/*
 * Serializable wrapper that pairs a decoration with two Boolean flags, which default to null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip;

import java.io.Serializable;

public class MobileDecorationDetail implements Serializable {

    public MobileDecorationModel decorationModel;

    public Boolean isDecorated;

    public Boolean isNew;
}
