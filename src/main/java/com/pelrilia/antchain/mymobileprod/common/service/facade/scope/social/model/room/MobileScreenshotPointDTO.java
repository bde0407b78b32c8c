/*
 * Serializable record of one screenshot point, holding a key, an ordering index, a type and a
 * default flag.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room;

import java.io.Serializable;

/**
 * Both index and bDefault are boxed, so either may be null when unset.
 */
public class MobileScreenshotPointDTO implements Serializable {

    /**
     * 截图点唯一键值
     */
    public String  key;

    /**
     * 排序
     */
    public Integer index;

    /**
     * 截图点类型
     */
    public String  screenshotPointType;

    /**
     * 是否默认
     */
    public Boolean bDefault;
}
