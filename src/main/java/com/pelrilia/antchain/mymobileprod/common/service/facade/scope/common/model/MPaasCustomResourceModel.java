/*
 * Serializable descriptor of a downloadable H5 resource package: its identity and version, full
 * and patch download sources, checksum, size and the range of client versions it applies to.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.common.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class MPaasCustomResourceModel implements Serializable {

    public String id;

    public String h5Id;

    public String h5Name;//h5名称

    public String h5Version;//h5版本

    public String appCode;//应用编码

    public String platform;//平台

    public String downloadUrl; //mpaas资源下载地址

    @Nullable
    public String downloadFileId;// mpaas资源下载地址使用fileId

    public String md5;

    public String sizeStr;//资源包大小(带单位)

    public String memo;//更新描述

    public String clientVersionMin;//客户端最低可用版本

    public String clientVersionMax;//客户端最高可用版本

    public String patchUrl;//差量包下载地址

    public String patchLowH5Version;//差量包低版本

    /**
     * Numeric counterpart of sizeStr; it is boxed, so it can be null.
     */
    public Long size;//资源包大小
}
