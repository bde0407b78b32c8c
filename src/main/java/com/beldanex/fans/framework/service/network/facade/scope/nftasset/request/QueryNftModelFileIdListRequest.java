/*
 * Adds a single file type string to the inherited MobileBaseRequest fields; it starts null until
 * set.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class QueryNftModelFileIdListRequest extends MobileBaseRequest implements Serializable {


    /**
     * fileType
     */
    public String fileType;


}
