/*
 * Base for metric log records; each subclass supplies a type name that fastjson leaves out of
 * serialized output.
 */
package com.alipay.security.mobileaspectbundle.common;

import com.alibaba.fastjson.annotation.JSONField;

public abstract class LogBase {

    public String metricID;

    public long duration;

    public String swVer;

    @JSONField(serialize = false)
    public abstract String getType();

}
