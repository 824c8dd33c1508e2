/*
 * Wraps AccelerometerImpl and passes start, stop and availability checks to it; readings reach the
 * constructor's update callback as x, y, z Data.
 */
package net.belteria.common.util

class Accelerometer(context: Context, update: (Accelerometer.Data) -> Unit) {
    private val impl = AccelerometerImpl(context, update)

    fun start() {
        impl.start()
    }

    fun stop() {
        impl.stop()
    }

    fun isAvailable(): Boolean = impl.isAvailable()

    interface Listener {
        fun onUpdate(data: Data)
    }

    data class Data(
        val x: Double,
        val y: Double,
        val z: Double
    )
}
