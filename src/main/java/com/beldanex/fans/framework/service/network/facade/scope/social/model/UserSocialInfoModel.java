/*
 * Serializable social profile holder: id, avatar, nickname, signature, background, and fan and
 * follow counts, each kept as an Integer and as a string.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model;

import java.io.Serializable;

public class UserSocialInfoModel implements Serializable {
    public String uid;

    public String avatar;

    public String nickName;

    public String signature;

    public Integer fansNum;

    public String fansNumStr;

    public Integer followNum;

    public String followNumStr;

    public String background;

}
