/*
 * Booth subclass for a single media item, with one resource's URL, name, MD5, file ID and
 * description stored directly on the booth.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

/**
 * MobileSpaceMediaModel
 *
 */
public class MobileSpaceMediaModel extends MobileSpaceBoothModel {
    public String resourceUrl;
    public String resourceName;
    public String resourceMd5;
    public String resourceFileId;

    // 描述
    public String resourceDescription;
}
