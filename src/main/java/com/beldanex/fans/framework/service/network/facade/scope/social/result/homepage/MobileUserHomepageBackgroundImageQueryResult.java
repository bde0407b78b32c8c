/*
 * Returns a single background image URL for one user's homepage, unlike the list returned by the
 * homepage background query.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.homepage;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileUserHomepageBackgroundImageQueryResult extends MobileBaseResult implements Serializable {
    public String imgUrl;
}
