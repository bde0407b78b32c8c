/*
 * Holds the fixed vocabulary of the error screen: Style picks which screen to show and ButtonType
 * picks the button label. The Detail, Content and ButtonText interfaces hold the Chinese texts
 * that FansErrorView's setStyle and setButtonTextByType map each constant onto.
 */
package com.beldanex.fans.biz.commonerror;

public class ErrorType {

    // 显示类型
    public enum Style{
        // 顾客太多
        SYSTEM_LIMITING,
        // 网络欠佳
        NETWORK_ERROR,
        // 系统繁忙
        SYSTEM_ERROR,
        // 空数据
        CONTENT_EMPTY,
        LOAD_FAILED;

    }

    // 按钮类型
    public enum ButtonType{
        // 刷新
        REFRESH,
        // 去首页看看
        GO_HOME,
        // 返回
        BACK;

    }

    /**
     * Package-private, so only this package reads these texts; Detail and Content each carry one
     * string per Style constant, under the same name.
     */
    interface Detail {
        // 请检查你的网络连接
        String NETWORK_ERROR = "请检查你的网络连接";
        // 请稍后再试
        String SYSTEM_LIMITING = "请稍后再试";
        // 请稍后再试
        String SYSTEM_ERROR = "请稍后再试";
        // 留一些未知，也许能多一点想象
        String CONTENT_EMPTY = "留一些未知，也许能多一点想象";
        String LOAD_FAILED = "请稍后重试";
    }

    interface Content {
        // 网络欠佳
        String NETWORK_ERROR = "网络欠佳";
        // 顾客太多
        String SYSTEM_LIMITING = "顾客太多";
        // 系统繁忙
        String SYSTEM_ERROR = "系统繁忙";
        // 这里空空的
        String CONTENT_EMPTY = "这里空空的";
        String LOAD_FAILED = "加载失败";
    }

    interface ButtonText{
        // 刷新
        String REFRESH = "刷新";
        String GO_HOME = "去首页看看";
        String BACK = "返回";
    }
}
