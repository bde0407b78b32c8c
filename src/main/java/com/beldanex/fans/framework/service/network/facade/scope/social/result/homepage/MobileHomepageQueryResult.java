/*
 * Describes a user's homepage: whether a gallery exists, the user relationship, whether the viewer
 * is the owner, the gallery model, the owner's social info and a producer flag.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.homepage;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.UserSocialInfoModel;

import java.io.Serializable;

/**
 * Every field is a wrapper or object type with no default, so any of them can be null.
 */
public class MobileHomepageQueryResult extends MobileBaseResult implements Serializable {
    /**
     * 是否有主页
     */
    public Boolean hasGallery;

    /**
     * 用户关系
     */
    public String relationship;

    /**
     * 是否是主人
     */
    public Boolean isOwn;
    /**
     * 主页信息
     */
    public GalleryModel gallery;

    /**
     * 主页用户信息
     */
    public UserSocialInfoModel socialInfo;

    /**
     * 是否是 producer
     */
    public Boolean isProducer;
}
