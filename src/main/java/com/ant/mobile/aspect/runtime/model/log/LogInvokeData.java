/*
 * Invoke-log record for one intercepted call, carrying strategy id, permission results, app
 * status, stack, thread, parameters and exception text.
 */
package com.ant.mobile.aspect.runtime.model.log;

import com.ant.mobile.aspect.runtime.model.Status;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;

import java.util.HashMap;
import java.util.List;

public class LogInvokeData extends LogMetaData {

    public String strategyId;//aop策略id
    public String check;//TRUE：命中权限校验,FALSE：未命中权限校验
    public String permisson;//权限码标识
    public HashMap<String, String> permissons;//权限码标识
    public String hit;//OFF:走geteway  ON：走降级驳回 NULL：透传
    public Status status;//调用时的app状态
    public List<String> stack;//调用堆栈
    public String thread;//线程名
    public Param param;//参数，调用前后的实例对象
    public HashMap<String, String> authStatus;//权限核验中的字段值
    public String abnormal;//调用抛出的异常

    /**
     * Hashes the record's own JSON with both timestamps temporarily zeroed, so two records that
     * differ only in when they happened get the same hash; the saved values are restored right
     * after serialization. If serialization fails, every such record hashes the same fixed
     * fallback text.
     */
    @Override
    public String hash() {
        String h = null;
        long ts = timestamp;
        long ft = firstTimestamp;
        timestamp = 0;
        firstTimestamp = 0;
        String content = InvokeDatatransformer.getInstance().getObjectJson(this);
        timestamp = ts;
        firstTimestamp = ft;
        if(content != null) {
            h = ""+content.hashCode();
        } else {
            // A null JSON result gives an empty hash string rather than null.
            h = "";
        }

        return h;
    }

    @Override
    public String getType() {
        return "invoke";
    }

}
