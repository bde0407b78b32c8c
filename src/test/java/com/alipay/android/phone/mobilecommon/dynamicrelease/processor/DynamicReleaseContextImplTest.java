/*
 * Registers a processor for type CONFIG and sends three releases through
 * processDynamicReleaseInternal: one with an entity to apply, one with both lists empty, and one
 * of a type that has no processor.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor;

import static org.junit.Assert.assertEquals;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseProcessorExt;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A release goes to the processor of its type; a type without one keeps its entities,
 * and a processor gets nothing to do when both lists are empty.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicReleaseContextImplTest {

    @Test
    public void releaseIsDispatchedByType() throws Exception {
        DynamicReleaseContextImpl context = new DynamicReleaseContextImpl(RuntimeEnvironment.getApplication());
        List<DynamicReleaseEntity> seen = new ArrayList<>();
        // The processor records what it is asked to apply and always reports SUCCESS, so a FAILED
        // result can only come from the context itself.
        context.registerDynamicReleaseProcessor("CONFIG", new DynamicReleaseProcessorExt() {
            @Override
            public DynamicReleaseProcessResult process(List<DynamicReleaseEntity> rollback, List<DynamicReleaseEntity> apply) {
                seen.addAll(apply);
                return DynamicReleaseProcessResult.SUCCESS;
            }

            @Override
            public boolean processDynamicRelease(List<DynamicReleaseEntity> rollback, List<DynamicReleaseEntity> apply) {
                return false;
            }
        });
        // A mutable list holding one entity; the same list is reused for the unknown-type call.
        ArrayList<DynamicReleaseEntity> apply = new ArrayList<>(Collections.singletonList(new DynamicReleaseEntity("r1", "2")));

        // With a null rollback list and one entity to apply, the processor runs and its SUCCESS is
        // passed back; seen then equals the list that was passed in.
        assertEquals(DynamicReleaseProcessResult.SUCCESS,
                context.processDynamicReleaseInternal("CONFIG", 1, null, apply, null));
        assertEquals(apply, seen);
        // With both lists empty, the result is FAILED even though the processor would have
        // reported SUCCESS.
        assertEquals(DynamicReleaseProcessResult.FAILED,
                context.processDynamicReleaseInternal("CONFIG", 1, new ArrayList<>(), new ArrayList<>(), null));
        // For UNKNOWN no processor is registered, so NOT_PROCESSED is expected here with the last
        // argument set to push.
        assertEquals(DynamicReleaseProcessResult.NOT_PROCESSED,
                context.processDynamicReleaseInternal("UNKNOWN", 1, null, apply, "push"));
    }
}
