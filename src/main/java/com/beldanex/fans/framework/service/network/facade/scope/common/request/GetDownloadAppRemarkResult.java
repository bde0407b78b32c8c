/*
 * Result of getDownloadAppRemark: optional remark text plus nullable Boolean flags that toggle UI
 * entries; a null flag differs from false, so callers pick the default.
 */
package com.beldanex.fans.framework.service.network.facade.scope.common.request;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

/**
 * Business status code and message are inherited from MobileBaseResult.
 */
public class GetDownloadAppRemarkResult extends MobileBaseResult implements Serializable {

    /**
     * 下载APP时，如果需要提示时显示的文案
     */
    public String remark;
    /**
     * 发现页面是否支持关注tab
     */
    public Boolean exploreTabShowFollow;

    /**
     * 我的页面我喜欢的是否显示
     */
    public Boolean myTabShowMyLike;

    /**
     * 我的页面五福领取入口是否显示
     */
    public Boolean iosFiveBlessingShow;

    /**
     * 发现页面五福领取入口是否显示
     */
    public Boolean androidFiveBlessingShow;
}
