/*
 * Result holding an authCode and redirectUrl, plus the tenant's name, avatar and nickname and the
 * scope title, description and list of scope strings.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.util.List;

public class OauthCodeResult extends MobileBaseResult {
    public String authCode;
    public String redirectUrl;
    public String tenantName;
    public String avatar;
    public String nickName;
    public String scopeDescriptionTitle;
    public String scopeDescription;
    public List<String> scopes;
}
