/*
 * Serializable profile of a space owner: display fields, the viewer's relationship to the owner,
 * and product and fan counts.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;

public class MobileSpaceOwnerInfoModel implements Serializable {
    public String userId;
    public String nickName;
    public String avatar;
    public String avatarType;
    public String certificationType;
    /**
     * 我与ta的关系
     */
    public String relationship;
    /**
     * Each count has a matching string field, and the two are set separately.
     */
    public Integer productNum;
    public String productNumStr;
    public Integer fansNum;
    public String fansNumStr;
}
