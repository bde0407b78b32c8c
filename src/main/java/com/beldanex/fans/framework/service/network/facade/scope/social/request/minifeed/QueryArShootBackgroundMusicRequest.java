/*
 * Paged request for background music in one scenario, sized by pageSize and numbered by pageNum.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.minifeed;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

public class QueryArShootBackgroundMusicRequest extends MobileBaseRequest {
  public String scenario;
  public Integer pageSize;
  public Integer pageNum;
}
