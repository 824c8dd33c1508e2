package net.belteria.common.util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class BarometerImpl(context: Context, update: (Barometer.Data) -> Unit) {
    private val sensorManager = (context.ctx.getSystemService(android.content.Context.SENSOR_SERVICE) as SensorManager)
    private val pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            event ?: return
            // The sensor reports hectopascals; dividing by 10 gives kilopascals, e.g. 1013.25 hPa
            // becomes 101.325 kPa.
            val pressureInHpa = event.values[0]
            update(Barometer.Data(pressureInHpa.toDouble() / 10))
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            // do nothing
        }
    }

    /**
     * Start getting barometric pressure updates and sending them to the update
     * callback provided in the constructor of this class.
     */
    fun start() {
        // Without a pressure sensor, start and stop do nothing.
        pressureSensor?.let {
            sensorManager.registerListener(listener, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * Stop any barometric pressure updates.
     */
    fun stop() {
        pressureSensor?.let {
            sensorManager.unregisterListener(listener, it)
        }
    }
    val isAvailable: Boolean
        get() = (pressureSensor != null)
}
