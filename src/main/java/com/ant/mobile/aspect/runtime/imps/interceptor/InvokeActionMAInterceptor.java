/*
 * Applies one configured Rule to an intercepted call in two phases that share state through the
 * AspectInvokeContext. before decides whether the call matches: first the environment status, then
 * a pattern over the current stack, then ActionCtlCore.valueCheck called with false. It records
 * the verdict in context.beforeCheck and, on a match, rewrites arguments and may set
 * context.reject. after runs valueCheck again, this time with true. Only when both checks pass
 * does it replace context.result, set context.hit to "true" and optionally log the action, so
 * before must run first on the same context.
 */
package com.ant.mobile.aspect.runtime.imps.interceptor;

import android.text.TextUtils;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.MAEnvInfoCollecter;
import com.ant.mobile.aspect.runtime.interfaces.interceptor.MAInterceptor;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.Status;
import com.ant.mobile.aspect.runtime.model.config.Action;
import com.ant.mobile.aspect.runtime.model.config.AntMobileAspectConfig;
import com.ant.mobile.aspect.runtime.model.config.LogSampleConfig;
import com.ant.mobile.aspect.runtime.model.config.Rule;
import com.ant.mobile.aspect.runtime.util.ActionCtlCore;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;
import com.ant.mobile.aspect.runtime.util.RegxUtil;

import java.util.List;

/**
 * Description
 */
public class InvokeActionMAInterceptor extends MAInterceptor {

  private static final String NAME = "InvokeActionMAInterceptor";
  private static final String PREFIX_PREF = "strategyID_";
  private final Rule mRule;
  private final String mStrategyId;
  private final boolean isReject;
  private final LogSampleConfig mSampleConfig;
  /**
   * This value is copied into context.tryCatch on every before call, even when there is no
   * condition to check.
   */
  private final boolean isTryCatch;

  public InvokeActionMAInterceptor(String strategyId,
      Rule rule,
      String strategyID,
      boolean isHighPriorty,
      boolean isReject,
      boolean isTry,
      LogSampleConfig logSampleConfig) {
    super(isHighPriorty, logSampleConfig);
    this.mRule = rule;
    this.mStrategyId = strategyID;
    this.isReject = isReject;
    this.isTryCatch = isTry;
    this.mSampleConfig = logSampleConfig;
  }

  @Override
  public void after(AntMobileAspectConfig config,
      String strategyId,
      AspectInvokeContext context) {
    // Without a context there is nowhere to read the verdicts or write a result, so after does
    // nothing.
    if (context == null) {
      return;
    }

    try {
      // This check runs before beforeCheck is consulted, so context.afterCheck is recorded whether
      // or not before matched.
      boolean checkValue = ActionCtlCore.valueCheck(true, mRule, context);
      if (!checkValue) {
        context.afterCheck = false;
        context.hit = "false";
        return;
      }
      context.afterCheck = true;
      // Both phases must pass for the action to apply. A call that failed in before is reported as
      // hit "false" even though afterCheck is now true.
      if (!context.beforeCheck) {
        context.hit = "false";
        return;
      }
      if (mRule != null && mRule.action != null) {
        if (mRule.action.ret != null) {
          // A ret type of "null" forces a null result. Any other ret config is handed to
          // aopProcessValue together with the current result to derive the replacement.
          if ("null".equals(mRule.action.ret.type)) {
            context.result = null;
          } else {
            context.result = ActionCtlCore.aopProcessValue(context.result, mRule.action.ret, true);
          }
        }
        // hit becomes "true" whenever the rule has an action, even if no ret is configured. With a
        // null rule or action, hit keeps its earlier value.
        context.hit = "true";

        if(mRule.action.uploadLog){
          // 如果context中没有status，则主动获取一下
          Status status = context.status;
          // This reuses the status stored by before when the rule had a status condition;
          // otherwise it collects a snapshot with flag ALL just for the log.
          if(status == null){
            MAEnvInfoCollecter maEnvInfoCollecter = AntMobileAspectRuntime.getMAEnvInfoCollecter();
            status = maEnvInfoCollecter.getStatus(MAEnvInfoCollecter.STATUS_FLAG.ALL.value);
          }
          // A fresh Throwable is passed so the logger receives the stack at this point, along with
          // the thread name and the sample config.
          LoggerManager.getInstance().logActionDirect(strategyId, context, status, new Throwable(), Thread.currentThread().getName(), mSampleConfig);
        }
      }
    } catch (Throwable e) {
      // The failure is logged and swallowed, and any context fields already set stay as they are.
      AntMobileAspectRuntime.errorLog("invoke_action_after", strategyId, AntMobileAspectRuntime.configVersion, e);
    }
  }

  @Override
  public void before(AntMobileAspectConfig config,
      String strategyId,
      AspectInvokeContext context) {
    try {
      // 没有规则，直接放过
      if (mRule == null || mRule.condition == null || context == null) {
        if (context != null) {
          context.beforeCheck = true;
          //设置为用trycatch调用
          context.tryCatch = isTryCatch;
        }
        return;
      }
      // This is set before any check, so it holds even when a check below fails.
      context.tryCatch = isTryCatch;
      // 如果配置了status
      if (mRule.condition.status != null) {
        MAEnvInfoCollecter maEnvInfoCollecter = AntMobileAspectRuntime.getMAEnvInfoCollecter();
        // The snapshot is taken at most once per context and stored, so after can reuse it for
        // logging.
        if (context.status == null) {
          Status status = maEnvInfoCollecter.getStatus(MAEnvInfoCollecter.STATUS_FLAG.ALL.value);
          context.status = status;
        }
        boolean checkStatusRes = maEnvInfoCollecter.checkStatus(mRule.condition.status, context.status);
        if (!checkStatusRes) {
          //status state check fail
          context.beforeCheck = false;
          return;
        }
      }

      // 如果配置了stack
      if (!TextUtils.isEmpty(mRule.condition.stack)) {
        // The stack text is built from a Throwable created here and matched against the rule's
        // stack pattern by RegxUtil.checkMatch.
        String stakTrace = InvokeDatatransformer.getInstance().getStackDataStr(new Throwable());
        boolean match = RegxUtil.checkMatch(stakTrace, mRule.condition.stack);
        if (!match) {
          //stack state check fail
          context.beforeCheck = false;
          return;
        }
      }

      //判断消息过滤
      boolean matchRes = ActionCtlCore.valueCheck(false, mRule, context);
      if (!matchRes) {
        //conditionCheck fail
        context.beforeCheck = false;
        return;
      }

      // All conditions passed. This true value is what after requires before it applies the
      // action.
      context.beforeCheck = true;

      //处理action中的参数和返回值
      if (mRule.action == null) {
        return;
      }

      // skip sets reject on its own, whatever isReject is and whether or not a ret is configured.
      if (mRule.action.skip) {
        context.reject = true;
      }

      // 处理Action中的参数部分配置
      if (mRule.action.args != null && !mRule.action.args.isEmpty()) {
        List<Action.ActionValueConfig> args = mRule.action.args;
        for (Action.ActionValueConfig config1 : args) {
          int index = config1.index;
          // 因为config可能配置的和方法参数不匹配，比如0-10（目标方法参数数量）
          if (context.args == null || context.args.length <= index) {
            continue;
          }

          // The argument is replaced in place in context.args, so anything reading the array later
          // gets the transformed value.
          Object result = ActionCtlCore.aopProcessValue(context.args[index], config1, true);
          context.args[index] = result;
        }
      }

      //如果直接返回结果，需要跳过整个方法体的运行
      //阻止运行
      if (isReject && mRule.action.ret != null) {
        context.reject = true;
      }
    } catch (Throwable e) {
      // The error is logged under invoke_action_before, and beforeCheck keeps whatever was set
      // before the failure.
      AntMobileAspectRuntime.errorLog("invoke_action_before", strategyId, AntMobileAspectRuntime.configVersion, e);

    }
  }

  @Override
  public String getPrefKey() {
    // The key is the prefix plus the stored id, so for example id "s1" gives "strategyID_s1" and
    // each strategy gets its own key.
    return PREFIX_PREF + mStrategyId;
  }

  @Override
  public String getInterceptorName() {
    return NAME;
  }

}
