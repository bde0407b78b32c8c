/*
 * Carries one key string on top of the fields inherited from MobileBaseRequest, unlike the asset
 * preview request, which has no base class.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class PreviewNftItemDetailByKeyRequest extends MobileBaseRequest implements Serializable{

    /**
     * key
     */
    public String key;

}
