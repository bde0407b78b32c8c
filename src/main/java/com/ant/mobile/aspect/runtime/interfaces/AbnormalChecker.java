/*
 * Base for checkers that decide whether an intercepted call is abnormal. check simply delegates to
 * the subclass's checkInternal. uploadLog forwards a LogMetaData to AntMobileAspectRuntime.log
 * only when SampleUtil.check accepts the sample rate. That rate comes from the per-stub config
 * when it is present and non-zero, and otherwise from AbnormalInvokeManager.
 */
package com.ant.mobile.aspect.runtime.interfaces;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.manager.privacy.AbnormalInvokeManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.config.AbnormalConfig;
import com.ant.mobile.aspect.runtime.model.log.LogMetaData;
import com.ant.mobile.aspect.runtime.util.SampleUtil;

/**
 * Description: 检测器接口
 */
public abstract class AbnormalChecker {

    /**
     * abnormal config
     */
    public AbnormalConfig.StubConfig config;

    /**
     * construct
     *
     * @param config abnormal config
     */
    public AbnormalChecker(AbnormalConfig.StubConfig config) {
        this.config = config;
    }

    /**
     * 检测采样率
     *
     * @return true if check pass
     */
    public boolean checkSample() {
        // A null config and a sample of 0 are treated alike: both fall back to the manager's rate,
        // so a stub sample of 0 always means "use the global rate".
        int sample;
        if (null != this.config) {
            if (0 != this.config.sample) {
                sample = this.config.sample;
            } else {
                sample = AbnormalInvokeManager.getInstance().getAbnormalConfigSample();
            }
        } else {
            sample = AbnormalInvokeManager.getInstance().getAbnormalConfigSample();
        }
        return SampleUtil.check(sample);
    }

    /**
     * 发送日志
     *
     * @param data logMetaData
     */
    public void uploadLog(LogMetaData data) {
      // Data that fails the sample test is dropped without any record.
      if (checkSample()) {
        AntMobileAspectRuntime.log(data);
      }
    }

    /**
     * 校验是否为异常调用
     *
     * @param context 关联上下文
     * @return true if check pass abnormal
     */
    public boolean check(AspectInvokeContext context) {
        return checkInternal(context);
    }

    /**
     * do check process
     *
     * @param context 关联上下文
     * @return true if check pass
     */
    abstract public boolean checkInternal(AspectInvokeContext context);

    /**
     * 获取当前的检测类型
     *
     * @return 当前的检测类型
     */
    abstract public String getType();
}
