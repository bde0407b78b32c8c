// Stand-in for the mPaaS dynamic-release hot-patch processor, which also takes what triggered the
// release.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;

import java.util.List;

public interface DynamicReleaseHotpatchProcessor extends DynamicReleaseProcessor {
    boolean processDynamicReleaseWithTrigger(List<DynamicReleaseEntity> rollbackEntities,
                                             List<DynamicReleaseEntity> applyEntities, String trigger);
}
