/*
 * Passes each location update from SystemLocationProviderImpl to a fixed list of listeners.
 * fireOnce and fireOnceSuspend wrap a private FireOnceHelper, which starts its own provider,
 * forwards only the first location, clears its callback and stops that provider. While a helper
 * waits, it is kept in the shared runningJobs set.
 */
package net.belteria.common.util

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SystemLocationProvider(
    private val listeners: List<Listener>,
    val context: Context
) {
    interface Listener {
        fun onUpdate(location: SystemLocation)
    }

    private val impl: SystemLocationProviderImpl = SystemLocationProviderImpl(context) { location ->
        listeners.forEach { it.onUpdate(location) }
    }

    fun start() {
        impl.start()
    }

    fun stop() {
        impl.stop()
    }

    private class FireOnceHelper(
        var context: Context,
        var callback: ((FireOnceHelper, SystemLocation) -> Unit)?
    ) : Listener {
        private var systemLocationProvider: SystemLocationProvider? = null

        fun start() {
            systemLocationProvider = SystemLocationProvider(listOf(this), context).also { it.start() }
        }

        fun stop() {
            systemLocationProvider?.stop()
        }

        override fun onUpdate(location: SystemLocation) {
            callback?.invoke(this, location)
            // With the callback now null, any later update that arrives before the stop takes
            // effect does nothing.
            callback = null
            stop()
        }
    }

    companion object {
        fun fireOnce(context: Context, callback: (SystemLocation) -> Unit) {
            val helper = FireOnceHelper(context, callback = { helper, location ->
                callback(location)
                synchronized(runningJobs) {
                    runningJobs.remove(helper)
                }
            })
            synchronized(runningJobs) {
                // Keeping the helper in runningJobs holds a reference to it until its first
                // location arrives.
                runningJobs.add(helper)
            }
            helper.start()
        }

        /**
         * Suspends until the first location arrives and resumes with it; if no update ever comes,
         * the coroutine is never resumed.
         */
        suspend fun fireOnceSuspend(context: Context): SystemLocation = suspendCoroutine { cont ->
            val helper = FireOnceHelper(context, callback = { helper, location ->
                cont.resume(location)
                synchronized(runningJobs) {
                    runningJobs.remove(helper)
                }
            })

            synchronized(runningJobs) {
                runningJobs.add(helper)
            }
            helper.start()
        }
    }
}

/**
 * Both fireOnce variants use this set, always inside synchronized blocks on it.
 */
internal val runningJobs = mutableSetOf<SystemLocationProvider.Listener>()
