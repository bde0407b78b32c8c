/*
 * Serializable record of a user's id, nickname, location, avatar, level with its string form, a
 * date string and a Boolean flag.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room;

import java.io.Serializable;

public class GalleryRoomUserInfoModel implements Serializable {

    public String uid;

    public String nickname;

    public String location;

    public String avatar;

    public String avatarType;

    public String levelStr;

    public Integer level;

    public String settleDateStr;

    public Boolean hasWriteOff;

}
