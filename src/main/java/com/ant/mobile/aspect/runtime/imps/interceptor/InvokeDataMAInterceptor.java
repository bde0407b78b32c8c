/*
 * Collects invocation data after each intercepted call by passing the strategy id and context to a
 * DataCollect built from the sample config; before does nothing. The preference key depends only
 * on the sample mode.
 */
package com.ant.mobile.aspect.runtime.imps.interceptor;

import com.ant.mobile.aspect.runtime.interfaces.interceptor.MAInterceptor;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.config.AntMobileAspectConfig;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.util.DataCollect;

/**
 * Description
 */
public class InvokeDataMAInterceptor extends MAInterceptor {

  private static final String NAME = "InvokeDataMAInterceptor";

  private final LogSampleConfig.MODE mMode;
  private final DataCollect dataCollect;

  public InvokeDataMAInterceptor(LogSampleConfig logSampleConfig,
                                 boolean isHighPriority) {
    super(isHighPriority, logSampleConfig);
    // A null sample config leaves the mode null, which getPrefKey treats as global.
    this.mMode = logSampleConfig == null ? null : logSampleConfig.getSampleMode();
    this.dataCollect = new DataCollect(logSampleConfig,this);
  }

  @Override
  public void after(AntMobileAspectConfig config, String strategyId,
                    AspectInvokeContext context) {
    dataCollect.process(strategyId, context);
  }

  @Override
  public void before(AntMobileAspectConfig config, String strategyId,
                     AspectInvokeContext context) {
    // do nothing
  }

  @Override
  public String getPrefKey() {
    // Only MODE.SINGLE yields "single"; every other mode, including null, yields "global", so
    // interceptors with non-single modes share one key.
    return mMode == LogSampleConfig.MODE.SINGLE ? "single" : "global";
  }

  @Override
  public String getInterceptorName() {
    return NAME;
  }

}
