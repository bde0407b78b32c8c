package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.SkuOption;

import java.util.List;

/**
 * 作品筛选条件项 返回类
 */
public class SkuSearchOptionsResult extends MobileBaseResult{

	  /**
	   * 作品搜索是否关闭
	   */
    public boolean searchClosed;
	/**
	 * 搜索功能是否关闭
	 */
  public boolean featureClosed;
  /**
   * 搜索功能关闭提示
   */
  public String searchClosedPrompt;
  /**
   * 搜索功能提示
   */
  public String searchPrompt;
  /**
   * 后台系统时间
   */
  public long backendSystemTime;
  /**
   * 作品招募方列表
   */
  public List<SkuOption> skuPartnerList;
  /**
   * 领取年份列表
   */
  public List<SkuOption> receiveYearList;
  /**
   * 作品类型列表
   */
  public List<SkuOption> skuTypeList;
}
