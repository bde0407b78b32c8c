/*
 * Lets a subclass plug its own callbacks into the interceptor chain. On every call, before and
 * after read the global AntMobileAspectRuntime.enableCustomIntp switch and, when it is on, pass
 * the config, strategy id and context unchanged to customBefore or customAfter. Any Throwable
 * thrown by a subclass is caught and reported through errorLog under the point "custom", so it
 * does not leave these methods. Because the switch is read on each call, changing it takes effect
 * at the next invocation.
 */
package com.ant.mobile.aspect.runtime.imps.interceptor;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.interceptor.MAInterceptor;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.config.AntMobileAspectConfig;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;

/**
 * Description 其他callback回调
 */
public abstract class CustomMAInterceptor extends MAInterceptor {

  /**
   * logic name
   */
  private static final String NAME = "CustomMAInterceptor";

  public CustomMAInterceptor(boolean isHighPriority, LogSampleConfig sampleConfig) {
    super(isHighPriority, sampleConfig);
  }

  @Override
  public void after(AntMobileAspectConfig config,
      String strategyId,
      AspectInvokeContext context) {
    try {
      // When the switch is off, the subclass callback is skipped entirely and the context is left
      // untouched.
      if (!AntMobileAspectRuntime.enableCustomIntp) {
        return;
      }
      //直接转发给业务侧
      customAfter(config, strategyId, context);
    } catch (Throwable e) {
      AntMobileAspectRuntime.errorLog("custom", strategyId, AntMobileAspectRuntime.configVersion, e);
    }
  }

  @Override
  public void before(AntMobileAspectConfig config,
      String strategyId,
      AspectInvokeContext context) {
    try {
      if (!AntMobileAspectRuntime.enableCustomIntp) {
        return;
      }
      //直接转发给业务侧
      customBefore(config, strategyId, context);
    } catch (Throwable e) {
      AntMobileAspectRuntime.errorLog("custom", strategyId, AntMobileAspectRuntime.configVersion, e);
    }
  }

  @Override
  public String getPrefKey() {
    // This interceptor returns null both here and from getInterceptorName, unlike the action and
    // data interceptors, which always return non-null strings.
    return null;
  }

  @Override
  public String getInterceptorName() {
    return null;
  }

  /**
   * 给客户的切面回调方法
   *
   * @param strategyId 策略id
   * @param context    状态，包括入参等
   */
  public abstract void customAfter(AntMobileAspectConfig config, String strategyId, AspectInvokeContext context);

  /**
   * 给客户的切面回调方法
   *
   * @param strategyId 策略id
   * @param context    状态，包括入参等
   */
  public abstract void customBefore(AntMobileAspectConfig config, String strategyId, AspectInvokeContext context);

}
