// Stand-in for the mPaaS dynamic-release hot-patch processor. Patching needs the framework's
// hot-patch engine, which is not rebuilt: nothing is applied, so it answers false.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.hotpatch;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseHotpatchProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;

import java.util.List;

public class HotpatchProcessor implements DynamicReleaseHotpatchProcessor {

    public HotpatchProcessor(Context context) {
    }

    @Override
    public boolean processDynamicRelease(List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities) {
        return false;
    }

    @Override
    public boolean processDynamicReleaseWithTrigger(List<DynamicReleaseEntity> rollbackEntities,
                                                    List<DynamicReleaseEntity> applyEntities, String trigger) {
        return false;
    }
}
