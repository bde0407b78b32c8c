/*
 * Extends MobileDecorationModel with position, rotation and scale lists, whose JSON keys are fixed
 * by their @JSONField names.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class MobileOrnamentModel extends MobileDecorationModel {

    /**
     * Declared as ArrayList, so any other List implementation must be copied into one before it is
     * assigned here.
     */
    @JSONField(name = "position")
    public ArrayList<Float> position;

    @JSONField(name = "rotation")
    public ArrayList<Float> rotation;

    @JSONField(name = "scale")
    public ArrayList<Float> scale;
}
