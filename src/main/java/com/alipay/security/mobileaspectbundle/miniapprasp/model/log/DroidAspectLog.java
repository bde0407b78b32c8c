/*
 * Holds one tracking log record as public fields that fastjson serializes, and reports a fixed
 * type string through getType so LogBase consumers can tell this record kind apart.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model.log;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.security.mobileaspectbundle.common.LogBase;

/**
 * 埋点日志
 */
public class DroidAspectLog extends LogBase{

    /**
     * Returned unchanged by getType for every instance, whatever the field values are.
     */
    public static final String TYPE="droidAspectLog";

    public String currentAppId;       //表示当前的appId
    public String jsApiName;          //jsApi的名字，若是jsapi则使用此字段
    public String ruleNum;            //表示匹配到的规则id
    public String callStack;          //调用栈
    public String jsApiAppId;         //jsApi请求的appId,标识jsApi被调用的应用
    public String securityFlag;       //安全标识
    public long timeStamp;            //时间戳
    public String startTime;          //开始时间
    public String endTime;            //结束时间
    public String pageId;             //访问页面
    public String host;               //host
    public String method;             //访问方法
    public String url;                //访问地址
    public String startParams;        //入参
    public String expandParams;        //扩展入参
    public String appState;           //小程序前后台状态
    public String pageHost;           //大页面名称
    public String pageUrl;            //大页面地址
    public String ruleID;             //安全规则id
    public String operationType;      //操作类型
    public String responseData;       //返回结果
    public String allDurations;       //总耗时
    public String eachDurations;      //统计每个环节的耗时
    public String params;             //参数
    public String mode;             //模式

    /**
     * serialize = false keeps this value out of the fastjson output, so it exists only in memory
     * while the string startTime and endTime fields are the ones written out.
     */
    @JSONField(serialize = false)
    public long startTimestamp;      //开始时间时间戳

    @Override
    public String getType() {
        return TYPE;
    }
}
