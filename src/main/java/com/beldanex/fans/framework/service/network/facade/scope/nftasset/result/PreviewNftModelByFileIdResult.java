/*
 * Result carrying url, md5 and file id for a model file, and url and file id for its original.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class PreviewNftModelByFileIdResult extends MobileBaseResult implements Serializable {


    public String modelUrl;

    public String originalUrl;

    public String modelMd5;

    public String modelFileId;

    public String originalFileId;

}
