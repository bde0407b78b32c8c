package com.beldanex.fans.biz.commonerror;

public class OldErrorType {


    /**
     * Ordinal order matters: the fragment maps an int from its arguments to a style by index, so
     * reordering or inserting entries changes which style an existing index selects.
     */
    public enum Style {
        SYSTEM_LIMITING,//系统限流
        CLICK_LOAD_MORE, //点击加载更多
        LOAD_ERROR, //内容加载失败
        NETWORK_ERROR, // 网络欠佳
        NETWORK_BUSY, // 网络繁忙
        SYSTEM_ERROR, // 系统错误
        CONTENT_EMPTY,// 无内容
    }

    /**
     * 错误提示文案
     */
    interface Content {
        // 系统限流，顾客太多，请稍等
        String SYSTEM_LIMITING = "顾客太多，请稍等";
        //内容加载失败，点击刷新重试
        String LOAD_ERROR = "内容加载失败，点击刷新重试";
        //没有内容
        String CONTENT_EMPTY = "没有内容";
        //点击加载更多
        String CLICK_LOAD_MORE = "点击加载更多";
        // 网络繁忙，请稍后再试
        String NETWORK_BUSY = "网络繁忙，请稍后再试";
        //系统繁忙，请稍后再试
        String SYSTEM_ERROR = "系统繁忙，请稍后再试";
        //网络欠佳，请检查网络
        String NETWORK_ERROR = "网络欠佳，请检查网络";
    }

    /**
     * 按钮文案
     */
    interface BtnStr {
        // 默认按钮
        String REFRESH = "刷新";
    }
}
