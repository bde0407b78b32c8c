/*
 * Serializable public-field record of a decoration that fastjson maps to and from JSON. Each
 * @JSONField name equals its field name, so the JSON keys stay fixed even if a Java field is
 * renamed. MobileOrnamentModel extends this class.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MobileDecorationModel implements Serializable {

    @JSONField(name = "decorationUniqueId")
    public String decorationUniqueId;

    @JSONField(name = "decorationId")
    public String decorationId;

    @JSONField(name = "originalUrl")
    public String originalUrl;

    @JSONField(name = "localOriginalUrl")
    public String localOriginalUrl;

    @JSONField(name = "thumbnailUrl")
    public String thumbnailUrl;

    @JSONField(name = "decorationName")
    public String decorationName;

    /**
     * Boxed Long, so a missing JSON key leaves it null rather than zero.
     */
    @JSONField(name = "decorationNum")
    public Long decorationNum;

    @JSONField(name = "decorationType")
    public String decorationType;

    @JSONField(name = "sceneId")
    public String sceneId;

    @JSONField(name = "modelFileId")
    public String modelFileId;

    /**
     * Boxed Integer, so it may be null as well.
     */
    @JSONField(name = "modelSize")
    public Integer modelSize;

    @JSONField(name = "modelMd5")
    public String modelMd5;
}
