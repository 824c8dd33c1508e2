/*
 * Wraps BarometerImpl and passes start, stop and isAvailable to it; each reading reaches the
 * constructor's update callback as Data.
 */
package net.belteria.common.util

class Barometer(context: Context, update: (Barometer.Data) -> Unit) {
    private val impl = BarometerImpl(context, update)

    fun start() {
        impl.start()
    }

    fun stop() {
        impl.stop()
    }

    val isAvailable: Boolean
        get() = impl.isAvailable

    interface Listener {
        fun onUpdate(data: Data)
    }

    data class Data(
        val pressure_kPa: Double,
        val estimatedHeight: Double
    ) {
        /**
         * Lets callers pass pressure alone; estimatedHeight is then computed from it by
         * internationalHeightFormula.
         */
        constructor(pressure_kPa: Double) : this(pressure_kPa, internationalHeightFormula(pressure_kPa))
    }
}
