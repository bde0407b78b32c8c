/*
 * Registers two interceptors at the woven call site for ActivityManager.getRunningAppProcesses and
 * triggers that call through the memory monitor. It checks the order in which the interceptors ran
 * and that unregistering the site removes both.
 */
package com.alipay.dexaop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a.a.aspect.DexAOPEntry;
import android.app.ActivityManager;
import com.alipay.dexaop.proxy.PointInterceptor;
import com.beldanex.fans.monitor.MemoryMonitor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The memory monitor's woven call to the process list runs the interceptors registered for
 * that call site, highest priority first, the original call last; once unregistered, none runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DexAOPCenterTest {
    @Test
    public void wovenCallRunsInterceptorsByPriorityThenTheOriginal() {
        List<String> order = new ArrayList<>();
        PointInterceptor<ActivityManager> low = (am, invoker, params) -> {
            order.add("low");
            return invoker.invokeMethod(am, params);
        };
        // The priority-5 interceptor calls the next link, then returns an empty list in place of
        // whatever the chain gave back.
        PointInterceptor<ActivityManager> privacy = (am, invoker, params) -> {
            order.add("high");
            invoker.invokeMethod(am, params);
            return Collections.emptyList();
        };
        String name = DexAOPEntry.ActivityManager_getRunningAppProcesses;
        // low gets priority 1 and privacy gets 5. low is registered first, so the expected
        // high-then-low order comes from priority, not from registration order.
        DexAOPCenter.registerPointInterceptor(name, new ChainInterceptorCompat<>(low), InterceptorCategory.Normal, (short) 1);
        DexAOPCenter.registerPointInterceptor(name, new ChainInterceptorCompat<>(privacy), InterceptorCategory.Normal, (short) 5);

        new MemoryMonitor().getMetrics();

        assertEquals(List.of("high", "low"), order);
        // Unregistering by site name alone clears both interceptors.
        DexAOPCenter.unregisterPointInterceptor(name);
        order.clear();
        new MemoryMonitor().getMetrics();
        assertTrue(order.isEmpty());
    }
}
