package com.beldanex.fans.util

import com.alibaba.fastjson.JSON
import com.beldanex.fans.foundation.storage.KvStorage
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A remote gateway config with a location list applies only where the cached location is listed. */
@RunWith(RobolectricTestRunner::class)
class MpaasConfigManagerTest {
    @Test
    fun gatewayConfigFollowsTheCachedLocation() {
        val context = RuntimeEnvironment.getApplication()
        val remote = JSON.parseObject("""{"location":"[\"X1\",\"X2\"]"}""")
        // Nothing cached yet: the config applies.
        assertTrue(MpaasConfigManager.isNeedChangeGatewayConfig(context, remote))

        KvStorage.getInstance("location_config").putString("currentLocation", """{"cityCode":"X9"}""")
        assertFalse(MpaasConfigManager.isNeedChangeGatewayConfig(context, remote))

        KvStorage.getInstance("location_config").putString("currentLocation", """{"cityCode":"X2"}""")
        assertTrue(MpaasConfigManager.isNeedChangeGatewayConfig(context, remote))
    }
}
