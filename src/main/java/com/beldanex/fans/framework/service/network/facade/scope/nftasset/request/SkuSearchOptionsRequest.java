package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import java.io.Serializable;

/**
 * 作品筛选条件项 请求类
 */
public class SkuSearchOptionsRequest implements Serializable {

	  /**
	   * 作品搜索来源
	   */
    public String searchSource;

}
