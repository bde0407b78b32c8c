/*
 * Serializable basic display fields for a user: ID, nickname, avatar, avatar type and
 * certification type.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;

public class MobileSpaceUserInfoModel implements Serializable {
    public String userId;
    public String nickName;
    public String avatar;
    public String avatarType;
    public String certificationType;
}
