// Stand-in for the mPaaS dynamic-release context: keeps the processors by release type and the
// entities that arrived for a type without a processor.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.content.Context;
import android.os.RemoteException;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DynamicReleaseContext {
    protected Context mContext;
    protected final Map<String, DynamicReleaseProcessor> mDynamicReleaseProcessors = new ConcurrentHashMap<>();
    protected final Map<String, List<DynamicReleaseEntity>> mDynamicReleaseRollbackEntities = new ConcurrentHashMap<>();
    protected final Map<String, List<DynamicReleaseEntity>> mDynamicReleaseApplyEntities = new ConcurrentHashMap<>();

    public void registerDynamicReleaseProcessor(String dynamicReleaseType, DynamicReleaseProcessor processor) {
        if (dynamicReleaseType != null && processor != null) {
            mDynamicReleaseProcessors.put(dynamicReleaseType, processor);
        }
    }

    public abstract DynamicReleaseProcessResult processDynamicReleaseInternal(String dynamicReleaseType, int requestTimes,
            List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities, String trigger)
            throws RemoteException;

    public abstract void handleResult(String drt, int token, List<DynamicReleaseEntity> rollbackEntities,
            List<DynamicReleaseEntity> applyEntities, DynamicReleaseProcessResult result);
}
