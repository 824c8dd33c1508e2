/*
 * Polls whether the ALWAYS location permission is held and calls the callback only when that
 * result differs from the last one seen, passing ALWAYS or DENIED; stop() cancels the polling.
 */
package net.belteria.common.util

import net.belteria.common.util.concurrent.Timer

class LocationPermissionChangedNotifier(
    val context: Context,
    val callback: (Permissions.LocationPermission) -> Unit
) {
    /**
     * The baseline is read at construction, so the permission state at that moment is never
     * reported itself.
     */
    private var oldPermission = hasLocationPermissionImpl(context, Permissions.LocationPermission.ALWAYS)

    private val timer = Timer("Location Permission", 1 * 60 * 1000L) {
        val newPermission = hasLocationPermissionImpl(context, Permissions.LocationPermission.ALWAYS)
        if (oldPermission != newPermission) {
            callback(boolToPermission(newPermission))
            oldPermission = newPermission
        }
        true
    }

    fun stop() {
        timer.cancel()
    }

    private fun boolToPermission(bool: Boolean) = when (bool) {
        true -> Permissions.LocationPermission.ALWAYS
        false -> Permissions.LocationPermission.DENIED
    }
}
