/*
 * Serializable holder of a user's id, nickname, gravatar and relationship, all as strings.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model;

import java.io.Serializable;

public class UserRelationInfoModel implements Serializable{

    public String uid;

    public String nickName;

    public String gravatar;

    public String relationship;
}
