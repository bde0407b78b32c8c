/*
 * Page of background-music entries with totalNum and hasNext; both are boxed, so callers must
 * allow for null before unboxing.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.minifeed;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootBackgroundMusicModel;

import java.util.List;

public class MobileMiniFeedQueryArShootMusicResult extends MobileBaseResult {
  public Integer totalNum;
  public Boolean hasNext;
  public List<ArShootBackgroundMusicModel> musicList;
}
