/*
 * Holds a user's social profile: id, follow status, nickname and avatar.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.model;

import java.io.Serializable;

public class MobileUserSocialInfo implements Serializable {
    public String uid;
    public String followStatus;
    public String nickName;
    public String avatar;
}
