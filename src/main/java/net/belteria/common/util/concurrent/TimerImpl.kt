package net.belteria.common.util.concurrent

import kotlin.concurrent.timer

class TimerImpl(name: String? = null, delay: Long = 0, action: () -> Boolean) {
    /**
     * The first run is immediate and delay is the repeat period in milliseconds; a delay of zero
     * repeats after the shortest period the platform timer takes, one millisecond.
     * Returning false from action stops the timer.
     */
    private val timer: java.util.Timer = timer(name, false, 0L, delay.coerceAtLeast(1L)) {
        if (!action()) {
            cancel()
        }
    }
    fun cancel() {
        timer.cancel()
    }
}
