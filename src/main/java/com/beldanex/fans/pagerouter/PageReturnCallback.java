/*
 * Callback that receives a request code and the data a page returned.
 */
package com.beldanex.fans.pagerouter;

import java.util.Map;

/**
 * @Description 页面返回监听
 */
@FunctionalInterface
public interface PageReturnCallback {
    void onReceive(int requestCode, Map<String,Object> returnData);
}
