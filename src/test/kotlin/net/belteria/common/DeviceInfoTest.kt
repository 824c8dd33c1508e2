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
    fun namesDeviceAndApp() {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.nonLocalizedLabel = "Ticket plugin"
        val info = DeviceInfo(Context(app))
        assertEquals("Android", info.name)
        assertEquals("${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}", info.deviceName)
        assertEquals("Ticket plugin", info.appName)
    }
}
