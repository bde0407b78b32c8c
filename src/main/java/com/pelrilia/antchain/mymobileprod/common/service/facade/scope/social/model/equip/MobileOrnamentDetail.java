/*
 * Serializable wrapper that pairs an ornament with two Boolean flags, which stay null until
 * assigned.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip;

import java.io.Serializable;

public class MobileOrnamentDetail implements Serializable {

    public MobileOrnamentModel decorationBaseInfo;

    public Boolean hasDecoratedFlag;

    public Boolean hasNewFlag;
}
