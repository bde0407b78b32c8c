/*
 * Serializable extra file attached to an asset: type, URL, MD5, file id and name.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model.asset;

import java.io.Serializable;

public class AssetSubResourceModel implements Serializable {
  public String type;
  public String url;
  public String md5;
  public String fileId;
  public String fileName;
}
