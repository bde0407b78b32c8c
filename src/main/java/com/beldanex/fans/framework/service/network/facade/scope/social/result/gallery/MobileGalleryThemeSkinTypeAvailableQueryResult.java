/*
 * Answers whether a skin type is available and carries an app version string alongside that
 * answer.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileGalleryThemeSkinTypeAvailableQueryResult extends MobileBaseResult implements Serializable {
    public Boolean isAvailable;

    public String appVersion;

}
