/*
 * Serializable request with four strings: content type, operation, content id and user id; no base
 * class.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.relation;

import java.io.Serializable;

public class MobileThumbRequest implements Serializable {
    public String contentType;

    public String operation;

    public String contentId;

    public String userId;

}
