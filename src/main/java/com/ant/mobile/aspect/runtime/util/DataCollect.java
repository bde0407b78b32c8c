/*
 * Gathers context for one intercepted call when sampling allows it and forwards everything to
 * LoggerManager.logDataCollect. The config's contentFlag is a bit mask: each set TargetInfo bit
 * adds app status and activity info, a fresh Throwable for the stack, or the thread name. Parts
 * whose bit is clear are passed as null.
 */
package com.ant.mobile.aspect.runtime.util;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.MAEnvInfoCollecter;
import com.ant.mobile.aspect.runtime.interfaces.interceptor.AopInterface;
import com.ant.mobile.aspect.runtime.manager.EnvInfoManager;
import com.ant.mobile.aspect.runtime.manager.log.LogChecker;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.Status;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.model.config.TargetInfo;

/********************************************************************************************************
 按采样配置收集调用信息
 ********************************************************************************************************/
public class DataCollect {

    /**
     * Both fields are fixed at construction; a null sample config turns process into a no-op.
     */
    private final LogSampleConfig mSampleConfig;
    private final AopInterface maInterceptor;

    public DataCollect(LogSampleConfig sampleConfig,AopInterface aopInterceptor) {
        this.mSampleConfig = sampleConfig;
        this.maInterceptor = aopInterceptor;
    }

    public void process(String policyId, AspectInvokeContext aspectInvokeContext) {

        if(mSampleConfig == null || aspectInvokeContext == null) {
            return;
        }

        // LogChecker.sampleCheck decides per policy whether this call is logged at all, before any
        // context is gathered.
        boolean sample = LogChecker.sampleCheck(LoggerManager.getInstance(), mSampleConfig, policyId);
        if(!sample) {
            return;
        }

        int contentFlag = mSampleConfig.contentFlag;
        if((TargetInfo.STATUS.value & contentFlag) != 0) {//状态信息
            Status status = aspectInvokeContext.status;
            // An existing status on the context is reused; otherwise all flags are requested from
            // the environment collector and cached on the context. Background time and activity
            // names are refreshed on every call.
            if(status == null) {
                status = AntMobileAspectRuntime.getMAEnvInfoCollecter().getStatus(MAEnvInfoCollecter.STATUS_FLAG.ALL.value);
                aspectInvokeContext.status = status;
            }
            aspectInvokeContext.stayInBgTime = EnvInfoManager.getInstance().getStayInBgTime();
            aspectInvokeContext.currentActivityName = EnvInfoManager.getInstance().getCurrentActivityName();
            aspectInvokeContext.lastActivityName = EnvInfoManager.getInstance().getLastActivityName();
        }


        Throwable throwable = null;
        if((TargetInfo.STACK.value & contentFlag) != 0) {//重组stack
            // A Throwable built here records the current call stack without being thrown.
            throwable = new Throwable();
        }

        String threadName = null;
        if((contentFlag & TargetInfo.THREAD.value) != 0) {//重组thread
            threadName = Thread.currentThread().getName();
        }

        // Status is read back from the context, so a value cached earlier is passed even when the
        // status bit is clear.
        LoggerManager.getInstance().logDataCollect(policyId, aspectInvokeContext, aspectInvokeContext.status, throwable, threadName, mSampleConfig, maInterceptor);
    }
}
