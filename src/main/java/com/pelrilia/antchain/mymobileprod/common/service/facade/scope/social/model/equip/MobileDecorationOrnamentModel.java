/*
 * Adds transform lists and a decoration type to SimpleDecorationModel, which keeps its inherited
 * fields and JSON keys.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MobileDecorationOrnamentModel extends SimpleDecorationModel {

    /**
     * Declared as List, unlike the ArrayList fields in MobileOrnamentModel.
     */
    @JSONField(name = "position")
    public List<Float> position;

    @JSONField(name = "rotation")
    public List<Float> rotation;

    @JSONField(name = "scale")
    public List<Float> scale;

    @JSONField(name = "decorationType")
    public String decorationType;
}
