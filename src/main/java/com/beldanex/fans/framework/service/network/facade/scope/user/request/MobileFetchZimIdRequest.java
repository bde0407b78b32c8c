/*
 * Input for fetchZimId; the matching FetchZimIdResult returns the zimId it yields.
 */
package com.beldanex.fans.framework.service.network.facade.scope.user.request;

import java.io.Serializable;

public class MobileFetchZimIdRequest implements Serializable {

  /** meta信息 */
  public String metaInfo;

  /** 业务类型 */
  public String bizType;
}
