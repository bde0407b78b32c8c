/*
 * Booth subclass that adds a list of media resources, each with a name, size, URL, MD5 and file
 * ID.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.util.List;

public class MobileSpaceMediaBooth extends  MobileSpaceBoothModel {
    /**
     * 资源信息列表
     */
    public List<MobileSpaceResourceModel> resourceInfoList;
}
