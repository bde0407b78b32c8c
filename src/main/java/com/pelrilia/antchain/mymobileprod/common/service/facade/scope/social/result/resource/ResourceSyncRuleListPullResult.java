/*
 * Carries a list of ResourceSyncRuleInfo rules, a list of strings and two primitive numbers that
 * read 0, not null, when unset.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.resource;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.resource.ResourceSyncRuleInfo;

import java.util.List;

public class ResourceSyncRuleListPullResult extends MobileBaseResult {

    public List<ResourceSyncRuleInfo> ruleList;

    public int healthfulFreeStorage;

    public long downloadLimit;

    public List<String> cleanList;

}
