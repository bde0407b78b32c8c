/*
 * Public holder pairing a skin-list query's native status with its result, shared by the edit and
 * template presenters; the status field is final, while the result field can be reassigned.
 */
package com.beldanex.fans.biz.gallery.presenter;

import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;

public class QueryGalleryTemplateSkinListResult {

  public final NativeResult nativeResult;
  public MobileGalleryThemeSkinQueryResult skinQueryResult;

  public QueryGalleryTemplateSkinListResult(
      NativeResult nativeResult, MobileGalleryThemeSkinQueryResult skinQueryResult) {
    this.nativeResult = nativeResult;
    this.skinQueryResult = skinQueryResult;
  }
}
