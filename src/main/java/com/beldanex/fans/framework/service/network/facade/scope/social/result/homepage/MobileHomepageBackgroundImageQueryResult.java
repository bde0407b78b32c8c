/*
 * Returns the background image addresses for a homepage as a list of URL strings, which is null
 * until set.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.homepage;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;
import java.util.List;

public class MobileHomepageBackgroundImageQueryResult extends MobileBaseResult implements Serializable {
    /**
     * 背景图地址
     */
    public List<String> backgroundImgUrlList;

}
