/*
 * Asks for a model preview of one file id with an expiry value named in seconds; expireSeconds is
 * an Integer, so it may be null when unset.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class PreviewNftModelByFileIdRequest extends MobileBaseRequest implements Serializable {


    /**
     * File Id
     */
    public String fileId;

    /**
     * 过期时间
     */
    public Integer expireSeconds;


}
