package com.alipay.dexaop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a.a.aspect.DexAOPEntry;
import android.app.ActivityManager;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.alipay.dexaop.proxy.PointInterceptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DexAOPCenterTest {
    @Test
    public void wovenCallRunsInterceptorsByPriorityThenTheOriginal() {
        List<String> order = new ArrayList<>();
        PointInterceptor<ActivityManager> low = (am, invoker, params) -> {
            order.add("low");
            return invoker.invokeMethod(am, params);
        };
        PointInterceptor<ActivityManager> privacy = (am, invoker, params) -> {
            order.add("high");
            invoker.invokeMethod(am, params);
            return Collections.emptyList();
        };
        String name = DexAOPEntry.ActivityManager_getRunningAppProcesses;
        DexAOPCenter.registerPointInterceptor(name, new ChainInterceptorCompat<>(low), InterceptorCategory.Normal, (short) 1);
        DexAOPCenter.registerPointInterceptor(name, new ChainInterceptorCompat<>(privacy), InterceptorCategory.Normal, (short) 5);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> seen =
                DexAOPEntry.android_app_ActivityManager_getRunningAppProcesses_proxy(am);

        assertEquals(List.of("high", "low"), order);
        assertTrue(seen.isEmpty());
        DexAOPCenter.unregisterPointInterceptor(name);
        order.clear();
        assertEquals(am.getRunningAppProcesses().size(),
                DexAOPEntry.android_app_ActivityManager_getRunningAppProcesses_proxy(am).size());
        assertTrue(order.isEmpty());
    }
}
