package com.beldanex.fans.framework.service.network.facade.scope.nftasset.model;

import java.io.Serializable;

/**
 * 作品类型或属性
 */
public class SkuOption implements Serializable {
	/**
	 * 作品类型/属性值
	 */
	public String optionCode;
	/**
	 * 作品类型/属性名
	 */
	public String optionName;
	/**
	 * 作品类型/属性类型
	 */
  public String optionType;

}
