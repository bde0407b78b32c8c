/*
 * Serializable request naming an operation on a content item by ID and type, for one user.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.relation;

import java.io.Serializable;

public class MobileThumbRequest implements Serializable {
  public String operation;
  public String contentId;
  public String contentType;
  public String userId;
  
}
