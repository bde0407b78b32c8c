/*
 * Serializable record of one resource sync rule and its file details.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.resource;

import java.io.Serializable;

public class ResourceSyncRuleInfo implements Serializable {

    public String ruleId;

    public String scene;

    public String fileType;

    public String resourceId;

    /**
     * Primitive long, like expireTimestamp, so an unset value reads 0, not null.
     */
    public long priority;

    public long expireTimestamp;

    public String resourceMd5;

    public String resourceUrl;

    public String network;
}
