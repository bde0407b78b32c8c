/*
 * Plain holder pairing a layout resource and item type with JSON data; itemType defaults to -1.
 */
package com.beldanex.fans.basic.listcontrol;

import com.alibaba.fastjson.JSONObject;

class FansItem {
    /**
     * 显示的图层
     */
    public int layoutRes;

    /**
     * 数值类型
     */
    public int itemType = -1;

    /**
     * 相关数据
     */
    public JSONObject data;
}
