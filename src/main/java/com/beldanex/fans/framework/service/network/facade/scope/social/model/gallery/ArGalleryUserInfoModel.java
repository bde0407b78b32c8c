/*
 * Serializable holder of a user's avatar, avatar type, nickname and uid strings.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery;

import java.io.Serializable;

public class ArGalleryUserInfoModel implements Serializable {
    public String avatar;
    public String avatarType;
    public String nickName;
    public String uid;
}
