package net.belteria.common.util

/**
 * Reports the battery level in percent to callback while started.
 */
class BatteryInfo(context: Context, callback: (Update) -> Unit) {
    /**
     * start and stop pass straight through to impl.
     */
    private val impl = BatteryInfoImpl(context, callback)

    fun start() {
        impl.start()
    }

    fun stop() {
        impl.stop()
    }

    data class Update(val levelPercent: Int)
}
