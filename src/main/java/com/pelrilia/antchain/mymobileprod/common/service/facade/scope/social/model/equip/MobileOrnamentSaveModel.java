/*
 * Serializable record holding one ornament's id and its transform lists.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip;

import java.io.Serializable;
import java.util.List;

/**
 * Nothing here checks that each list holds three values in [x,y,z] order; the code that fills it
 * must keep that layout.
 */
public class MobileOrnamentSaveModel implements Serializable {

    /**
     * 装饰品唯一id
     */
    public String ornamentUniqueId;

    /**
     * 装饰品坐标，[x,y,z]
     */
    public List<Float> position;

    /**
     * 装饰品旋转角，[x,y,z]
     */
    public List<Float> rotation;

    /**
     * 装饰品缩放，[x,y,z]
     */
    public List<Float> scale;
}
