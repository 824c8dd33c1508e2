package net.belteria.common

import net.belteria.common.util.Context
import net.belteria.common.util.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    @Test
    fun appNameFromTheLabelResourceElseTheLiteralLabel() {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.nonLocalizedLabel = "Ticket plugin"
        app.applicationInfo.labelRes = android.R.string.ok
        assertEquals("OK", DeviceInfo(Context(app)).appName)
        app.applicationInfo.labelRes = 0
        assertEquals("Ticket plugin", DeviceInfo(Context(app)).appName)
    }
}
