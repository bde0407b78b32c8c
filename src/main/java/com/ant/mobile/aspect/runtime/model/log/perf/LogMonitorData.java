/*
 * Monitor record of interceptor timing: mean and total cost, method name, call count, and whether
 * the original method ran or was intercepted, each action carrying its string value.
 */
package com.ant.mobile.aspect.runtime.model.log.perf;

import com.ant.mobile.aspect.runtime.model.log.LogMetaData;

public class LogMonitorData extends LogMetaData {
    public enum ACTION {
        EXECUTE("execute"),//原方法执行
        INTERCEPT("intercept");//拦截方法

        public final String value;

        ACTION(String value) {
            this.value = value;
        }
    }

    public double mean;//aop执行平均值
    public double total;//aop执行总值
    public String method;//aop方法名
    public int invokeCount;//aop执行次数
    public ACTION action;//方法类型


    @Override
    public String hash() {
        // Concatenates the stats into one string; action must be set first or this throws
        // NullPointerException.
        return mean + action.value + method + count + total;
    }

    @Override
    public String getType() {
        return "monitor";
    }
}
