/*
 * Serializable public-field record of a related user, holding id, nickname, certification, avatar
 * and relationship strings.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model;

import java.io.Serializable;

public class UserRelationInfoModel implements Serializable {

    /**
     * 用户id
     */
    public String uid;

    public String certificationType;

    public String nickName;

    public String certificationName;

    public String gravatar;

    public String gravatarType;

    public String relationship;

    /**
     * Boxed Boolean, so null means not set, which is distinct from false.
     */
    public Boolean hasWriteOff;
}
