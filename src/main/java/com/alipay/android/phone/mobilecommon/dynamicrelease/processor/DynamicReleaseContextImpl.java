/*
 * Routes dynamic-release work for a type to the processor registered under that type's name, then
 * reports the outcome. The constructor fixes the context and registers the bundle, hotpatch and
 * cmd processors. processDynamicReleaseInternal looks up the processor and either runs it or, when
 * none is registered, appends the entities to the inherited per-type rollback and apply maps. In
 * every case it passes the result to handleResult, which runs as a background task, works out a
 * version string and sends everything as one Bundle through a request service connection.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseApi;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseBehaveLogger;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseContext;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseHotpatchProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseProcessorExt;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseRequester;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.RequestServiceConnection;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.BundleProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.hotpatch.HotpatchProcessor;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.data.HotPatchDataProvider;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class DynamicReleaseContextImpl extends DynamicReleaseContext {

  public DynamicReleaseContextImpl(Context applicationContext) {
    // Prefers the application context and falls back to the given context when that call returns
    // null.
    mContext = applicationContext.getApplicationContext();
    if (mContext == null) {
      mContext = applicationContext;
    }

    // Registration must come after mContext is set, because each processor is built with it.
    registerAllProcessor();
  }

  /**
   * Used when no processor is registered for the type: entities are appended to per-type lists in
   * the inherited maps, never replaced, so repeated calls pile up entries as given. Null or empty
   * lists leave the maps untouched, and the result is always NOT_PROCESSED.
   */
  private DynamicReleaseProcessResult processWithNullProcessor(String dynamicReleaseType,
                                                               List<DynamicReleaseEntity> rollbackEntities,
                                                               List<DynamicReleaseEntity> applyEntities) {
    if (rollbackEntities != null && !rollbackEntities.isEmpty()) {
      List<DynamicReleaseEntity> entities = mDynamicReleaseRollbackEntities.get(dynamicReleaseType);
      if (entities == null) {
        entities = new ArrayList<DynamicReleaseEntity>();
        mDynamicReleaseRollbackEntities.put(dynamicReleaseType, entities);
      }
      entities.addAll(rollbackEntities);
    }

    if (applyEntities != null && !applyEntities.isEmpty()) {
      List<DynamicReleaseEntity> entities = mDynamicReleaseApplyEntities.get(dynamicReleaseType);
      if (entities == null) {
        entities = new ArrayList<DynamicReleaseEntity>();
        mDynamicReleaseApplyEntities.put(dynamicReleaseType, entities);
      }
      entities.addAll(applyEntities);
    }

    return DynamicReleaseProcessResult.NOT_PROCESSED;
  }

  private DynamicReleaseProcessResult processWithProcessor(DynamicReleaseProcessor processor,
                                                           List<DynamicReleaseEntity> rollbackEntities,
                                                           List<DynamicReleaseEntity> applyEntities, String trigger) {

    // When there is nothing to roll back or apply, the result is FAILED and the processor is never
    // called.
    if ((rollbackEntities == null || rollbackEntities.isEmpty()) &&
        (applyEntities == null || applyEntities.isEmpty())) {
      return DynamicReleaseProcessResult.FAILED;
    } else {
      // A DynamicReleaseProcessorExt supplies its own result, so it skips both the trigger
      // handling and the boolean mapping below.
      if (processor instanceof DynamicReleaseProcessorExt) {
        return ((DynamicReleaseProcessorExt) processor).process(rollbackEntities, applyEntities);
      }
      boolean ret;
      // Only hotpatch processors given a non-empty trigger take the trigger-aware path; every
      // other processor gets the plain two-list call.
      if (processor instanceof DynamicReleaseHotpatchProcessor && trigger != null && !trigger.isEmpty()) {
        ret = ((DynamicReleaseHotpatchProcessor) processor).processDynamicReleaseWithTrigger(rollbackEntities, applyEntities, trigger);
      } else {
        ret = processor.processDynamicRelease(rollbackEntities, applyEntities);
      }
      return ret ? DynamicReleaseProcessResult.SUCCESS
          : DynamicReleaseProcessResult.FAILED;
    }
  }

  @Override
  public DynamicReleaseProcessResult processDynamicReleaseInternal(String dynamicReleaseType, int requestTimes,
                                                                   List<DynamicReleaseEntity> rollbackEntities,
                                                                   List<DynamicReleaseEntity> applyEntities, String trigger) throws RemoteException {

    // A monotonic timestamp is recorded under this key only for triggered requests, and
    // elapsedRealtime does not move when the wall clock changes.
    if (!TextUtils.isEmpty(trigger)) {
      HotPatchDataProvider.putData("timeFinishRPCRequest", SystemClock.elapsedRealtime());
    }

    LoggerFactory.getTraceLogger().info("DynamicRelease",
        "DynamicReleaseContext.processDynamicRelease" +
            "(dynamicReleaseType=" + dynamicReleaseType
            + ", rollbackEntities=" + StringUtil.collection2String(rollbackEntities)
            + ", applyEntities=" + StringUtil.collection2String(applyEntities)
            + ")");
    DynamicReleaseProcessResult processResult;

    // The lookup key is the registered name, so callers must pass a DynamicResourceBizType name
    // such as BUNDLE for a processor to be found.
    DynamicReleaseProcessor processor =
        mDynamicReleaseProcessors.get(dynamicReleaseType);
    if (processor == null) {
      processResult = processWithNullProcessor(dynamicReleaseType, rollbackEntities, applyEntities);
    } else {
      processResult = processWithProcessor(processor, rollbackEntities, applyEntities, trigger);
    }

    // Called for every outcome, including NOT_PROCESSED. Because reporting runs asynchronously,
    // the result is returned before it is delivered, and requestTimes travels on as the token.
    handleResult(dynamicReleaseType, requestTimes, rollbackEntities, applyEntities, processResult);
    return processResult;
  }

  /**
   * Each processor after the bundle one is registered in its own try, so a missing hotpatch or cmd
   * processor is logged and skipped without stopping the others.
   */
  public void registerAllProcessor() {
    //bundle
    registerDynamicReleaseProcessor(DynamicResourceBizType.BUNDLE.name(),
        new BundleProcessor(mContext));
    //hotpatch
    try {
      // Built through its public Context constructor by reflection; any failure here leaves
      // HOTPATCH unregistered, and such entities then go to the pending maps.
      Constructor<HotpatchProcessor> constructor = HotpatchProcessor.class.getConstructor(new Class[]{Context.class});
      constructor.setAccessible(true);
      DynamicReleaseProcessor hotpatchProcessor = constructor.newInstance(mContext);
      LoggerFactory.getTraceLogger().debug("DynamicRelease", "register hotpatchProcessor");
      registerDynamicReleaseProcessor(DynamicResourceBizType.HOTPATCH.name(), hotpatchProcessor);
    } catch (Throwable e) {
      LoggerFactory.getTraceLogger().error("DynamicRelease", "no hotpatchProcessor ", e);
    }

    //cmd
    try {
      // Obtained by calling a named static method with the context; a null return means no CMD
      // processor is registered.
      DynamicReleaseProcessor cmdProcessor = (DynamicReleaseProcessor) ReflectUtil.invokeMethod(
              "com.alipay.android.phone.mobilesdk.cmd.CmdProcessor", "g", new Class[] { Context.class },
              new Object[] { mContext });
      if (cmdProcessor != null) {
        LoggerFactory.getTraceLogger().debug("DynamicRelease", "register cmdProcessor");
        registerDynamicReleaseProcessor(DynamicResourceBizType.CMD.name(), cmdProcessor);
      } else {
        LoggerFactory.getTraceLogger().debug("DynamicRelease", "no cmdProcessor");
      }
    } catch (Throwable e) {
      LoggerFactory.getTraceLogger().error("DynamicRelease", "no cmdProcessor, " + e.getMessage());
    }
  }

  @Override
  public void handleResult(final String drt, final int token, final List<DynamicReleaseEntity> rollbackEntities, final List<DynamicReleaseEntity> applyEntities, final DynamicReleaseProcessResult result) {
    AsyncTaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // The version comes from the first apply entity, or else from the first rollback entity,
        // and stays null when both lists are null or empty.
        String drv = null;
        if (applyEntities != null && !applyEntities.isEmpty()) {
          drv = applyEntities.get(0).getDynamicReleaseVersion();
          // For BUNDLE applies, scene coverage is reset for the resIds of every applied entity
          // before the result is reported.
          if (DynamicResourceBizType.BUNDLE.name().equals(drt)) {
            List<String> resIds = new ArrayList<String>();
            for (DynamicReleaseEntity releaseEntity : applyEntities) {
              resIds.add(releaseEntity.resId);
            }
            DynamicReleaseApi.getInstance(mContext).resetSceneCoverage(resIds);
          }
        } else if (rollbackEntities != null && !rollbackEntities.isEmpty()) {
          drv = rollbackEntities.get(0).getDynamicReleaseVersion();
        }

        LoggerFactory.getTraceLogger().info("DynamicRelease",
            "go to start DynamicReleaseRequestService process result: result=" + result + ", drt=" + drt + ", drv=" + drv);

        IDynamicReleaseRequester dynamicRequestProcessor = null;
        // If there is no connection, or it yields no requester, the result is not reported at all.
        RequestServiceConnection dynamicReleaseRequestServiceConnection = RequestServiceConnection.require(mContext);
        if (dynamicReleaseRequestServiceConnection != null) {
          dynamicRequestProcessor =
                  dynamicReleaseRequestServiceConnection.getDynamicRequestProcessor();
        }

        if (dynamicRequestProcessor != null) {
          Bundle extras = new Bundle();
          // Makes the parcelable values in this Bundle unmarshal with this class's loader.
          extras.setClassLoader(DynamicReleaseContextImpl.class.getClassLoader());

          extras.putParcelable(
                  "dynamic_release_process_result", result);
          extras.putString("dynamic_release_process_type",
                  drt);
          extras.putString("dynamic_release_process_version",
                  drv);
          extras.putInt("dynamic_release_process_token", token);
          // Both lists are cast to ArrayList, so callers must pass ArrayList instances or null.
          extras.putParcelableArrayList(
                  "dynamic_release_process_rollback",
                  (ArrayList<DynamicReleaseEntity>) rollbackEntities);
          extras.putParcelableArrayList(
                  "dynamic_release_process_apply",
                  (ArrayList<DynamicReleaseEntity>) applyEntities);

          try {
            dynamicRequestProcessor.handleAction(
                    "com.alipay.android.phone.mobilecommon.dynamicrelease.PROCESS_RESULT",
                    extras);
          } catch (Throwable throwable) {
            DynamicReleaseBehaveLogger.writeExceptionLog("HandleAction",
                    throwable.getMessage(), throwable);
          } finally {
            // Runs in finally so the connection is given back whether handleAction succeeds or
            // throws.
            dynamicReleaseRequestServiceConnection.release();
          }
        } else if (dynamicReleaseRequestServiceConnection != null) {
          dynamicReleaseRequestServiceConnection.release();
        }
      }
    }, "handleResult");
  }
}
