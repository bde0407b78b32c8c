/*
 * Result holding a remark text and nullable Boolean display flags, so each flag can be true, false
 * or null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.common.response;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

public class GetDownloadAppRemarkResult extends MobileBaseResult {

	public String remark;
	public Boolean iosFiveBlessingShow;
	public Boolean androidFiveBlessingShow;
	public Boolean exploreTabShowFollow;
	public Boolean myTabShowMyLike;

}
