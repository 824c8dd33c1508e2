/*
 * Wraps BeaconScannerImpl for the given uuids and scan interval, and passes start, stop and
 * isAvailable to it.
 */
package net.belteria.common.util

import java.util.HashSet

class BeaconScanner(
    uuids: HashSet<String>,
    private val listener: Listener,
    context: Context,
    scanIntervalInSeconds: Int
) {
    /**
     * Turns the listener into a callback that hands over this scanner together with each finished
     * scan's beacons.
     */
    private val impl = BeaconScannerImpl(uuids, context, { listener.onScanFinished(this, it) }, scanIntervalInSeconds)

    fun start() {
        impl.start()
    }

    fun stop() {
        impl.stop()
    }

    val isAvailable: Boolean
        get() = impl.isAvailable

    interface Listener {
        fun onScanFinished(scanner: BeaconScanner, beacons: List<Beacon>)
    }
}
