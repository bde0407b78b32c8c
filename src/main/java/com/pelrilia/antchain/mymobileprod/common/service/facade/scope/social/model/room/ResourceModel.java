/*
 * Serializable record of one resource file, holding its type, file id, link and MD5, as used in
 * the fileInfoList fields.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room;

import java.io.Serializable;

public class ResourceModel implements Serializable {

    public String resourceType;

    public String resourceFileId;

    public String resourceUrl;

    public String resourceMd5;
}
