/*
 * Extends MobileBaseRequest with a background string, the same type as
 * UserSocialInfoModel.background.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.homepage;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileHomepageBackgroundImageModifyRequest extends MobileBaseRequest implements Serializable {
    public String background;

}
