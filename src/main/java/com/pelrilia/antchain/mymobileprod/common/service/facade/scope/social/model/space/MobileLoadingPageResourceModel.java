package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;

/**
 * mobile资源信息
 */
public class MobileLoadingPageResourceModel implements Serializable {
    /**
     * 图片URL本地化后的MD5值
     */
    public String resourceMd5;


    /**
     * 图片URL本地化后的文件ID
     */
    public String resourceFileId;

    /**
     * 图片URL本地化后的文件URL
     */
    public String resourceUrl;

    /**
     * 资源名称
     */
    public String resourceName;

    /**
     * 资源大小
     */
    public Long resourceSize;

    /**
     * 资源类型
     */
    public String resourceType;

    /**
     * 资源ID
     */
    public String resourceId;
}
