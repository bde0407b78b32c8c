// Stand-in for the mPaaS dynamic-resource kinds that a release carries.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

public enum DynamicResourceBizType {
    BUNDLE, HOTPATCH, CMD
}
