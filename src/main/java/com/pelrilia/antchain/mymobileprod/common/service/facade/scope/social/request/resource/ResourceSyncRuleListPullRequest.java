/*
 * Plain request data for pulling sync rules: a list of resource identifiers and the client
 * platform version, added on top of the base request.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.resource;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

import java.util.List;

/**
 * 同步规则列表查询
 *
 * @param resourceIdList 资源唯一标识列表
 * @param platformVersion 端平台版本
 */
public class ResourceSyncRuleListPullRequest extends MobileBaseRequest {

    public List<String> resourceIdList;

    public String platformVersion;

}
