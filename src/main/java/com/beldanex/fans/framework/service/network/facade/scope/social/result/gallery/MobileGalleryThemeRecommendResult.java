/*
 * Names a recommended gallery theme by its theme id, user id and skin type, all held as plain
 * strings.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileGalleryThemeRecommendResult extends MobileBaseResult implements Serializable {

    public String themeId;
    public String userId;
    public String skinType;

}
