/*
 * Request to share a gallery theme; the AR flag starts as false instead of null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.relation;

import java.io.Serializable;

public class MobileGalleryShareRequest implements Serializable {
  public Boolean isSupportAr = false;
  public String themeId;
  
}
