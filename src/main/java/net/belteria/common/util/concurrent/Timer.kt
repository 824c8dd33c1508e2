/*
 * Holds a TimerImpl so the repeating action can be stopped through cancel.
 */
package net.belteria.common.util.concurrent

class Timer(
    val name: String? = null, delay: Long = 0, action: () -> Boolean
) {
    private val impl = TimerImpl(name, delay, action)
    fun cancel() {
        this.impl.cancel()
    }

}
