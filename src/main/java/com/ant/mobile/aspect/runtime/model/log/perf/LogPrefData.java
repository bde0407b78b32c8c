/*
 * Performance record for one interceptor's cost in a stage (before, after or instance), with key,
 * thread name and elapsed time.
 */
package com.ant.mobile.aspect.runtime.model.log.perf;

import com.ant.mobile.aspect.runtime.model.log.LogMetaData;

public class LogPrefData extends LogMetaData {

    public enum TYPE {
        BEFORE("before"),//poincut在before之后的拦截耗时
        AFTER("after"),//poincut在after的拦截耗时
        INSTANCE("instance");//poincut在instance的拦截耗时

        public final String value;

        TYPE(String value) {
            this.value = value;
        }
    }

    public String prefKey;//拦截器名/指标名
    public TYPE type;
    public String interceptorName;//拦截器名
    public String thread;//拦截器拦截线程
    public long costTime;//拦截器拦截耗时


    @Override
    public String hash() {
        // Null name or key concatenate as the text null, and type and thread are not included, so
        // equal cost, name and key give equal hashes.
        return costTime + interceptorName + prefKey;
    }

    @Override
    public String getType() {
        return "pref";
    }
}
