package net.belteria.common.util.concurrent

import kotlin.concurrent.timer

class TimerImpl(name: String? = null, delay: Long = 0, action: () -> Boolean) {
    /**
     * The first run is immediate and delay is the repeat period, so it must be above zero.
     * Returning false from action stops the timer.
     */
    private val t: java.util.Timer = timer(name, false, 0L, delay) {
        if (!action()) {
            cancel()
        }
    }
    fun cancel() {
        t.cancel()
    }
}
