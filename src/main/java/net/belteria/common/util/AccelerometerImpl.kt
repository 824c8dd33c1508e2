/*
 * Wraps the device's default accelerometer: start registers one listener at normal delay, each
 * sensor event goes to update as Accelerometer.Data, and stop unregisters it. If the device has no
 * accelerometer, the sensor is null and isAvailable returns false.
 */
package net.belteria.common.util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class AccelerometerImpl(context: Context, update: (Accelerometer.Data) -> Unit) {
    private val sensorManager = (context.ctx.getSystemService(android.content.Context.SENSOR_SERVICE) as SensorManager)
    private val accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            // A null event is dropped and update is not called.
            event ?: return
            // Acceleration in m/s² along the device's x, y and z axes.
            update(Accelerometer.Data(event.values[0].toDouble(), event.values[1].toDouble(), event.values[2].toDouble()))
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            // do nothing
        }
    }

    fun start() {
        // Without an accelerometer, start and stop do nothing.
        accelerometerSensor?.let {
            sensorManager.registerListener(listener, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * Unregisters the same listener object that start registered, so start and stop must be called
     * on one instance.
     */
    fun stop() {
        accelerometerSensor?.let {
            sensorManager.unregisterListener(listener, it)
        }
    }

    fun isAvailable(): Boolean = accelerometerSensor != null
}
