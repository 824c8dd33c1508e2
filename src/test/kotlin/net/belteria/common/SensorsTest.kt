package net.belteria.common

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import net.belteria.common.util.Accelerometer
import net.belteria.common.util.Barometer
import net.belteria.common.util.BatteryInfo
import net.belteria.common.util.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SensorsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = Context(app)
    private val sensorManager = app.getSystemService(SensorManager::class.java)


    @Test
    fun barometerAndAccelerometerPassOnReadings() {
        val pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE)
        val acceleration = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        assertFalse(Barometer(context) {}.isAvailable)
        shadowOf(sensorManager).addSensor(pressure)
        shadowOf(sensorManager).addSensor(acceleration)

        val pressures = mutableListOf<Barometer.Data>()
        val accelerations = mutableListOf<Accelerometer.Data>()
        val barometer = Barometer(context) { pressures += it }.also { it.start() }
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(pressure).setValues(floatArrayOf(1013.25f)).build())
        barometer.stop()
        val accelerometer = Accelerometer(context) { accelerations += it }.also { it.start() }
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(acceleration).setValues(floatArrayOf(0f, 1f, 9.81f)).build())
        accelerometer.stop()
        assertTrue(barometer.isAvailable && accelerometer.isAvailable())

        assertEquals(101.325, pressures.single().pressure_kPa, 1e-4)
        assertEquals(0.0, pressures.single().estimatedHeight, 0.01)
        assertEquals(9.81, accelerations.single().z, 1e-5)
    }

    @Test
    fun batteryInfoReportsTheBroadcastLevel() {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50))
        val updates = LinkedBlockingQueue<BatteryInfo.Update>()
        val batteryInfo = BatteryInfo(context) { updates.put(it) }
        batteryInfo.start()
        val update = updates.poll(5, TimeUnit.SECONDS)
        batteryInfo.stop()
        assertEquals(BatteryInfo.Update(90), update)
    }
}
