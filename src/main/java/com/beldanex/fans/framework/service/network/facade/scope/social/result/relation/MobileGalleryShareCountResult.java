/*
 * Returns a share count for a gallery as an Integer, which stays null until set.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.relation;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileGalleryShareCountResult extends MobileBaseResult implements Serializable {

    public Integer count;
}
