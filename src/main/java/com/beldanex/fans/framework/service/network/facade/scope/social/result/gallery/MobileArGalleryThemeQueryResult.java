/*
 * Carries the reply to an AR gallery theme lookup: the gallery itself, the theme linked to it,
 * avatar info for users of that theme, a collection count and several flags. All fields are public
 * and set directly by whoever builds the reply, and the class holds no logic of its own.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery.ArGalleryModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery.ArGalleryThemeModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery.ArGalleryUserInfoModel;

import java.io.Serializable;

/**
 * Every field is a wrapper type, so each can be null when left unset; collectionNum sits beside
 * showCollectionNum, the switch for that count.
 */
public class MobileArGalleryThemeQueryResult extends MobileBaseResult implements Serializable {
    /**
     * 查询专辑信息
     */
    public ArGalleryModel galleryModel;
    /**
     * 查询专辑关联主题信息
     */
    public ArGalleryThemeModel galleryThemeModel;

    /**
     * 查询专辑关联主题播放用户头像信息
     */
    public ArGalleryUserInfoModel userInfoModel;
    /**
     * 查询专辑关联收藏数
     */
    public Integer collectionNum;
    /**
     * collection_num功能开关
     */
    public Boolean showCollectionNum;

    /**
     * 透出isOwn信息
     */
    public Boolean isOwn;
    /**
     * 透出专辑隐私配置状态
     */
    public Boolean openExploration;
}
