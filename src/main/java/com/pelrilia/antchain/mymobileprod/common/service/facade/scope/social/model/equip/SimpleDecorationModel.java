/*
 * Serializable base record for a decoration's id, name, thumbnail, resource file details and local
 * path. The fastjson key names equal the field names. MobileDecorationOrnamentModel extends it,
 * and GalleryRoomDecorationModel holds it in single slots and in a list.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SimpleDecorationModel implements Serializable {

    @JSONField(name = "decorationUniqueId")
    public String decorationUniqueId;

    @JSONField(name = "thumbnailUrl")
    public String thumbnailUrl;

    @JSONField(name = "decorationName")
    public String decorationName;

    @JSONField(name = "resourceMd5")
    public String resourceMd5;

    @JSONField(name = "resourceUrl")
    public String resourceUrl;

    @JSONField(name = "resourceFileId")
    public String resourceFileId;

    @JSONField(name = "localPath")
    public String localPath;
}
