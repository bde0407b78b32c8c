/*
 * Serializable record of one downloadable file: its name, size in bytes, URL, MD5 and file ID.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;

/**
 * MobileSpaceResourceModel
 *
 */
public class MobileSpaceResourceModel implements Serializable {

    /**
     * 资源名称
     */
    public String resourceName;

    /**
     * 文件大小，单位字节
     */
    public Long size;

    /**
     * Display text for size; it is not derived from size here, so a caller must set both fields.
     */
    public String sizeStr;

    /**
     * 文件资源url
     */
    public String resourceUrl;

    /*
     * 文件MD5
     */
    public String resourceMd5;

    /*
     * 文件ID
     */
    public String resourceFileId;

}
