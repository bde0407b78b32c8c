/*
 * Wraps a list of NftExtModelFile entries in a MobileBaseResult.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftExtModelFile;

import java.io.Serializable;
import java.util.List;

public class QueryNftModelFileIdListResult extends MobileBaseResult implements Serializable {


    /**
     * Starts null, so an unfilled response differs from an empty list and readers must check
     * before iterating.
     */
    public List<NftExtModelFile> result;


}
