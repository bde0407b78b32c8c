/*
 * Holds the abnormal-invoke configuration and the checkers built from it, and runs those checkers
 * against an intercepted call. init creates a fresh AbnormalCheckTasks holding only the checkers
 * whose sub-config is present. init must run with a non-null config before checkAsync or the
 * checkIs methods, because they read the task holder directly. check applies sampling, then runs
 * the not-auth and background checkers and returns the flagged types joined by "|". checkAsync
 * runs the frequency and leak checkers and returns nothing.
 */
package com.ant.mobile.aspect.runtime.manager.privacy;

import com.ant.mobile.aspect.runtime.imps.checker.BackgroundAbnormalChecker;
import com.ant.mobile.aspect.runtime.imps.checker.FrequentAccessAbnormalChecker;
import com.ant.mobile.aspect.runtime.imps.checker.FrequentRequestAbnormalChecker;
import com.ant.mobile.aspect.runtime.imps.checker.LeakChecker;
import com.ant.mobile.aspect.runtime.imps.checker.NotAuthAbnormalChecker;
import com.ant.mobile.aspect.runtime.interfaces.AbnormalChecker;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.config.AbnormalConfig;
import com.ant.mobile.aspect.runtime.util.ContextHelper;
import com.ant.mobile.aspect.runtime.util.SampleUtil;

public class AbnormalInvokeManager {
    public static final String NOT_AUTH = "NotAuth";
    public static final String BACKGROUND = "Background";
    public static final String FREQUENCY_REQUEST = "FrequencyRequest";
    public static final String FREQUENCY_ACCESS = "FrequencyAccess";
    public static final String LEAK = "Leak";
    /**
     * Returned by check when sampling skips the call, so callers can tell "not checked" apart from
     * "checked, nothing found" (null).
     */
    public static final String SAMPLE_MISS = "s_miss";

    private AbnormalConfig abnormalConfig;
    private static AbnormalInvokeManager instance;
    private AbnormalCheckTasks abnormalCheckTasks;

    /**
     * Each field stays null when its sub-config was absent at init, and every caller skips a null
     * checker.
     */
    public static class AbnormalCheckTasks {
        public BackgroundAbnormalChecker backgroundAbnormalChecker;//-后台调用
        public NotAuthAbnormalChecker notAuthAbnormalChecker;// -无授权、无权限判断
        public FrequentRequestAbnormalChecker frequentRequestAbnormalChecker;// -获取权限过于频繁
        public FrequentAccessAbnormalChecker frequentAccessAbnormalChecker;// -调用频率过于频繁
        public LeakChecker leakChecker;//内存泄露
    }

    /**
     * Starts a new builder on the first type and appends with a "|" separator after that. For
     * example, null plus type A gives "A", and then adding B gives "A|B".
     */
    private StringBuilder appendType(StringBuilder abnormal, String type) {
        if (abnormal == null || abnormal.length() == 0) {
            abnormal = new StringBuilder(type);
        } else {
            abnormal.append("|").append(type);
        }
        return abnormal;
    }

    /**
     * Returns null when no config is set or no checker flags the call. Otherwise it returns the
     * flagged types, not-auth first and background second.
     */
    public String check(AspectInvokeContext aspectInvokeContext) {
        if (abnormalConfig == null) {
            return null;
        }
        int sample = abnormalConfig.sample;
        // A sample of exactly 1000 bypasses SampleUtil. Any other value lets SampleUtil.check
        // decide, and a failed check returns SAMPLE_MISS before any checker runs.
        if (sample != 1000&&!SampleUtil.check(sample))
            return SAMPLE_MISS;
        StringBuilder abnormal = null;
        NotAuthAbnormalChecker notAuthChecker = getCheckTasks().notAuthAbnormalChecker;
        if (notAuthChecker != null && notAuthChecker.check(aspectInvokeContext)) {
            abnormal = appendType(abnormal, notAuthChecker.getType());
        }
        BackgroundAbnormalChecker backgroundChecker = getCheckTasks().backgroundAbnormalChecker;
        if (backgroundChecker != null && backgroundChecker.check(aspectInvokeContext))
            abnormal = appendType(abnormal, backgroundChecker.getType());
        if(abnormal==null)
            return null;
        return abnormal.toString();
    }

    /**
     * Lazily creates one shared instance, which holds the state set by init.
     */
    public static AbnormalInvokeManager getInstance() {
        if (instance == null) {
            instance = new AbnormalInvokeManager();
        }
        return instance;
    }

    private AbnormalInvokeManager() {
    }

    public AbnormalCheckTasks getCheckTasks() {
        return abnormalCheckTasks;
    }

    /**
     * Runs the frequent-request, frequent-access and leak checkers in that order and ignores their
     * boolean results.
     */
    public void checkAsync(AspectInvokeContext invokeContext) {
        checkIsFrequentRequest(invokeContext);
        checkIsFrequentAccess(invokeContext);
        checkIsLeak(invokeContext);
    }

    public void checkIsFrequentAccess(AspectInvokeContext invokeContext) {
        AbnormalChecker checker = getCheckTasks().frequentAccessAbnormalChecker;
        if (checker != null) {
            checker.check(invokeContext);
        }
    }

    public void checkIsFrequentRequest(AspectInvokeContext invokeContext) {
        AbnormalChecker checker = getCheckTasks().frequentRequestAbnormalChecker;
        if (checker != null) {
            checker.check(invokeContext);
        }
    }

    public void checkIsLeak(AspectInvokeContext aspectInvokeContext) {
        AbnormalChecker checker = getCheckTasks().leakChecker;
        if (checker != null) {
            checker.check(aspectInvokeContext);
        }
    }

    /**
     * Returns 0 when init has not yet received a config.
     */
    public int getAbnormalConfigSample() {
        return abnormalConfig == null ? 0 : abnormalConfig.sample;
    }

    /**
     * A null config leaves any earlier state unchanged. A non-null config replaces both the config
     * and the whole checker set.
     */
    public void init(AbnormalConfig config) {
        if (config == null) {
            return;
        }
        abnormalConfig = config;
        abnormalCheckTasks = new AbnormalCheckTasks();
        AbnormalConfig.StubConfig stubConfig = abnormalConfig.bg;
        if (stubConfig != null) {
            abnormalCheckTasks.backgroundAbnormalChecker = new BackgroundAbnormalChecker(stubConfig);
        }
        if (abnormalConfig.notAUTH != null) {
            // Only the not-auth checker is given the application context.
            abnormalCheckTasks.notAuthAbnormalChecker = new NotAuthAbnormalChecker(ContextHelper.getContext(), abnormalConfig.notAUTH);
        }
        stubConfig = abnormalConfig.frequencyRequest;
        if (stubConfig != null) {
            abnormalCheckTasks.frequentRequestAbnormalChecker = new FrequentRequestAbnormalChecker(stubConfig);
        }
        stubConfig = abnormalConfig.frequencyAccess;
        if (stubConfig != null) {
            abnormalCheckTasks.frequentAccessAbnormalChecker = new FrequentAccessAbnormalChecker(stubConfig);
        }
        stubConfig = abnormalConfig.leak;
        if (stubConfig != null) {
            abnormalCheckTasks.leakChecker = new LeakChecker(stubConfig);
        }
    }
}
