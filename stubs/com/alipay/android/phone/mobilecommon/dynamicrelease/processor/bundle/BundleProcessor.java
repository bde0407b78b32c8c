// Stand-in for the mPaaS dynamic-release bundle processor. Installing bundles needs the framework's
// bundle loader, which is not rebuilt: nothing is applied, so it answers false.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;

import java.util.List;

public class BundleProcessor implements DynamicReleaseProcessor {

    public BundleProcessor(Context context) {
    }

    @Override
    public boolean processDynamicRelease(List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities) {
        return false;
    }
}
