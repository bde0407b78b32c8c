package com.beldanex.fans.foundation.attribute

import com.beldanex.fans.foundation.storage.KvStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** A device id found in the cache is answered as it is and reported with the cache's code. */
@RunWith(RobolectricTestRunner::class)
class AttributeTest {
    @Test
    fun cachedDeviceIdIsAnsweredAndReported() {
        KvStorage.getInstance(Attribute.oaidStorageName).putString("device", "oaid-123")

        assertEquals("oaid-123", runBlocking { Attribute.getDevice() })
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("event aso_status") && it.msg.contains("code=10002") })
    }
}
