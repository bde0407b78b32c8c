/*
 * Flags an invocation as abnormal once the app has stayed in the background longer than the
 * configured duration.
 */
package com.ant.mobile.aspect.runtime.imps.checker;

import com.ant.mobile.aspect.runtime.interfaces.AbnormalChecker;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.config.AbnormalConfig;

/** 检测应用一直处于后台的场景异常。 */
public class BackgroundAbnormalChecker extends AbnormalChecker {
    public BackgroundAbnormalChecker(AbnormalConfig.StubConfig config) {
        super(config);
    }

    /** 处于后台的持续时间大于阈值，认为是异常 */
    @Override
    public boolean checkInternal(AspectInvokeContext context) {
        // Strict comparison, so a stay exactly equal to the duration is not abnormal.
        return context.stayInBgTime > config.duration;
    }

    @Override
    public String getType() {
        return "Background";
    }
}
