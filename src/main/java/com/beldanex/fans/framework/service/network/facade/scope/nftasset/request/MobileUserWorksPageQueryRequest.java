/*
 * Adds a target user id to the paging fields inherited from MobileBasePageRequest; the id starts
 * null until the caller sets it.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import com.beldanex.fans.framework.service.network.facade.base.MobileBasePageRequest;

import java.io.Serializable;

public class MobileUserWorksPageQueryRequest extends MobileBasePageRequest implements Serializable {

    /**
     * 用户uid
     */
    public String targetUid;

}
