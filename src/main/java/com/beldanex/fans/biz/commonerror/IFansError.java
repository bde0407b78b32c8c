/*
 * Bundle keys that FansErrorFragment reads for its Style ordinal and its headline text.
 */
package com.beldanex.fans.biz.commonerror;

/**
 * 异常页面常量
 */
public interface IFansError {

    /**
     * 异常页参数
     */
    String ERROR_TYPE_STYLE_KEY = "fans_error_type_style";
    String ERROR_CONTENT_KEY = "fans_error_content";

}
