/*
 * Serializable request carrying a single key string, null unless the caller sets it.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import java.io.Serializable;

public class PreviewNftAssetDetailByKeyRequest implements Serializable{

    /**
     * key
     */
    public String key;

}
